package com.dordadex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import java.math.BigDecimal;

/**
 * Resources looked up by name in the host app's package (the SDK's resources are merged into it),
 * through the application context that ClusterSdk.init gives OkGo.
 */
public class CommonUtils {

    private static int getRes(String name, String type) {
        Context context = OkGo.getInstance().getContext();
        // Returns 0 when no resource of that name and type exists. Names are not checked at
        // compile time.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRes(String name) {
        return getRes(name, "layout");
    }

    public static int getWidgetRes(String name) {
        return getRes(name, "id");
    }

    public static int getStyleRes(String name) {
        return getRes(name, "style");
    }

    public static int getAnimRes(String name) {
        return getRes(name, "anim");
    }

    public static int getDimenResPixelSize(String name) {
        // A missing dimen gives id 0, and getDimensionPixelSize(0) throws
        // Resources.NotFoundException.
        return OkGo.getInstance().getContext().getResources().getDimensionPixelSize(getRes(name, "dimen"));
    }

    /**
     * The image of that name, looked for among the mipmaps, then the drawables.
     */
    public static Drawable getMipmapRes(String name) {
        int id = getRes(name, "mipmap");
        // An id of 0 means no mipmap was found, so the drawable lookup is tried next. If both
        // miss, getDrawable(0) throws.
        return OkGo.getInstance().getContext().getResources().getDrawable(id != 0 ? id : getRes(name, "drawable"));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Escapes every character outside printable ASCII as \\uXXXX, so the text can go into a header.
     */
    public static String toUnicode(String str, String charset) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (c < 0x20 || c > 0x7E) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 分转元: "1234" gives "12.34".
     */
    public static String fenConvertToYuan(String fen) {
        // Exact decimal with no float rounding. "5" gives "0.05" and "-150" gives "-1.50".
        // Non-numeric text throws NumberFormatException.
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    public static Handler getHandler() {
        // Each call returns a new Handler; its posts run on the main thread.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Hides the navigation bar, and again each time the system shows it.
     */
    public static void hideNav(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // With sticky immersive mode a swipe shows the bars only briefly. The layout flags
                // keep the content from resizing when they appear.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
