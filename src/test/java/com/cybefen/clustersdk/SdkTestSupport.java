package com.cybefen.clustersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.standin.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: the stand-in server, waiting on the main looper, and reading what is on screen. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The stand-in server, started once, with the state of earlier tests forgotten. */
    public static PlatformServer freshServer() throws Exception {
        // The server outlives each test, so reset clears whatever earlier tests left.
        PlatformServer server = PlatformServer.start();
        server.reset();
        return server;
    }

    /**
     * Runs the main looper (where the SDK's callbacks land) until the condition holds, for up to 20 s. The
     * looper's clock moves on with the real one, so delayed posts fall due as they would on a device.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs at least once, even when the condition already holds.
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here.
                fail("timed out waiting for " + what + "; on screen: " + screenTexts());
            }
        }
    }

    /** Runs the main looper for a while (its clock moving with the real one), letting requests and posted work finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one step, even for 0 ms.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private static void step() {
        long start = System.currentTimeMillis();
        // Runs the work due now, then sleeps so background threads such as network replies can
        // post back.
        shadowOf(Looper.getMainLooper()).idle();
        sleep(20);
        // Moves looper time on by the real time the step took. A post delayed 500 ms comes due
        // after about 500 ms of real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - start));
    }

    /** Builds and resumes the next activity of that class that the SDK started (e.g. the login screen's host). */
    public static <T extends Activity> T startNext(Class<T> type) {
        // An array, so the lambda can hand the found intent out.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            Intent intent;  // other starts (e.g. a page opened in a browser) are passed over
            // Takes each started intent off the queue. A non-matching one is dropped and cannot be
            // found later.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        Intent intent = started[0];
        // Built with the SDK's own intent, so its extras reach the activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Makes an app answer the link (e.g. "alipays://platformapi/startApp"), as an installed one would. */
    public static void installAppFor(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallet";
        info.activityInfo.name = "com.example.wallet.Main";
        // Matches only an ACTION_VIEW intent with exactly this data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    /**
     * Answers the permission request the activity (or one of its fragments) made last, as the system's
     * prompt would: all granted or all denied.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult prompt = shadow.peekNextStartedActivityForResult();
        // A request that goes through the system prompt shows as a started-for-result intent with
        // this action. Any other request is answered through the last one recorded.
        if (prompt != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction())) {
            // Takes the prompt off the queue, so it is not answered twice.
            shadow.getNextStartedActivityForResult();
            String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results(names, grant));
            shadow.receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        } else {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null) {
                fail("no permission request to answer");
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    results(request.requestedPermissions, grant));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] results(String[] names, boolean grant) {
        if (grant) {
            // Grants in the application as well, so later permission checks see the permissions
            // held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        return results;
    }

    /** The root views of every window now shown (activities, dialogs, views added to the window manager). */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        // Windows come in the order they were added, so the last one is on top.
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Windows that are not shown are left out.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The visible texts of every window, top window last. */
    public static List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** True when some visible text on screen contains the given text. */
    public static boolean shows(String text) {
        for (String shown : screenTexts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the visible texts (or the hints of empty fields, in brackets) under a view, depth first. */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A hint shows only when the field is empty, so it is taken only then.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                // The brackets tell a hint apart from typed text.
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The visible view (in the topmost window that has one) whose text is exactly the given text. */
    public static TextView find(String text) {
        List<View> roots = windows();
        // Topmost window first, so a dialog's button wins over the same text behind it.
        Collections.reverse(roots);
        for (View root : roots) {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        fail("no \"" + text + "\" on screen: " + screenTexts());
        // Never reached, because fail throws.
        return null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // An exact match, where shows accepts any text that contains the given one.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible view showing the text (or its nearest clickable parent) and runs the main looper. */
    public static void click(String text) {
        View view = find(text);
        // A label inside a clickable row hands the click to the row. If no parent is clickable,
        // the top view gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the visible edit field whose hint is the given text. */
    public static void type(String hint, String value) {
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            TextView field = findHint(root, hint);
            if (field != null) {
                // Sets the text directly, with no key events.
                field.setText(value);
                return;
            }
        }
        fail("no field \"" + hint + "\" on screen: " + screenTexts());
    }

    private static TextView findHint(View view, String hint) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.contentEquals(((TextView) view).getHint())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findHint(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** A game's listener that records each callback as a line. */
    public static class Game implements GameListener {
        /**
         * Synchronized, because callbacks may arrive on other threads.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void loginSuccess(LoginResultBean bean) {
            // Recorded as "loginSuccess <slug> <token>", and tests match on that prefix.
            events.add("loginSuccess " + bean.getSlug() + " " + bean.getToken());
        }

        @Override
        public void loginFail() {
            events.add("loginFail");
        }

        @Override
        public void logoutCallback(boolean state) {
            events.add("logoutCallback " + state);
        }

        @Override
        public void identifySuc(LoginResultBean bean) {
            events.add("identifySuc " + bean.isIs_authenticated());
        }

        @Override
        public void identifyFail(int code, String message) {
            events.add("identifyFail " + code + " " + message);
        }

        @Override
        public void identifyCancel() {
            events.add("identifyCancel");
        }

        @Override
        public void paySuccess(PayInfo payInfo) {
            events.add("paySuccess " + payInfo.payState + " " + payInfo.extendInfo);
        }

        @Override
        public void payFail(String message) {
            events.add("payFail " + message);
        }

        /** True when a recorded line starts with the given text. */
        public boolean got(String prefix) {
            // A synchronized list must be locked while it is iterated.
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
