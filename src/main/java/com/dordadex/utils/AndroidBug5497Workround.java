package com.dordadex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities do not shrink for the soft keyboard; this fits the content view to the
 * visible part of the window while the keyboard is shown.
 */
public class AndroidBug5497Workround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workround(activity);
    }

    private AndroidBug5497Workround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The activity's layout must already be set; otherwise the content has no first child and
        // this fails.
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Relayout happens only when the visible height changes, so the listener's own
        // requestLayout does not trigger it again.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            // the keyboard takes more than a quarter of the screen: fit above it
            boolean keyboardShown = fullHeight - usableHeightNow > fullHeight / 4;
            // Example: root height 1920, visible height 1100. 820 > 480, so the content is sized
            // to 1100.
            childOfContent.getLayoutParams().height = keyboardShown ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
