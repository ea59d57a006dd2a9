/*
 * A ViewFlipper configured at construction with a two-second flip interval and translate
 * animations. The current view slides up and out while the next one rises from below. setViews
 * refills it and starts flipping only when there is another view to flip to.
 */
package com.dordadex.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Rolls its views upward one after the other, every two seconds.
 */
public class UpRollView extends ViewFlipper {

    private static final int INTERVAL_MILLS = 2000;
    private static final long ANIM_MILLS = 500;

    private OnItemClickListener onItemClickListener;

    public UpRollView(Context context) {
        this(context, null);
    }

    public UpRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MILLS);
        // The in-animation moves from one view height below (1f) into place (0f); the
        // out-animation moves from place to one height above (-1f).
        setInAnimation(roll(1f, 0f));
        setOutAnimation(roll(0f, -1f));
    }

    private static Animation roll(float fromY, float toY) {
        // X stays at 0 at both ends, so only the vertical position animates.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_MILLS);
        return animation;
    }

    /**
     * Replaces the views shown before, so the same views can be given again.
     */
    public void setViews(List<View> views) {
        // Stopping and clearing all children first lets the same list be set again without
        // doubling the views. With zero or one view, flipping stays off.
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        if (views.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
