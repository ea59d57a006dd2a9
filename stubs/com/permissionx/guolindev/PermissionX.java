/*
 * REPLACEMENT doing the real work (PermissionX is served only for AndroidX, not for this
 * support-library FragmentActivity): checks the permissions; when all are granted it reports at
 * once, else it asks the activity for the missing ones through a headless support Fragment whose
 * onRequestPermissionsResult reports (allGranted, granted, denied) on the main thread. A request
 * whose result never comes simply reports nothing.
 */
package com.permissionx.guolindev;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionX {
    private final FragmentActivity activity;
    private List<String> permissions = new ArrayList<>();

    private PermissionX(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionX init(FragmentActivity activity) {
        return new PermissionX(activity);
    }

    public PermissionX permissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    /** No explain-reason callback is ever set, so there is nothing to show before asking. */
    public PermissionX explainReasonBeforeRequest() {
        return this;
    }

    public void request(final RequestCallback callback) {
        final List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            Runnable report = new Runnable() {
                @Override
                public void run() {
                    callback.onResult(true, granted, new ArrayList<String>());
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                report.run();
            } else {
                new Handler(Looper.getMainLooper()).post(report);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.granted = granted;
        fragment.missing = missing;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionX").commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** Headless fragment that receives the answer of the system permission dialog. */
    public static class RequestFragment extends Fragment {
        RequestCallback callback;
        List<String> granted;
        List<String> missing;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (callback == null) {
                return;
            }
            // an interrupted request answers empty arrays: what was not granted counts as denied
            List<String> answered = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    answered.add(permissions[i]);
                }
            }
            List<String> denied = new ArrayList<>();
            for (String permission : missing) {
                (answered.contains(permission) ? granted : denied).add(permission);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(denied.isEmpty(), granted, denied);
        }
    }
}
