/*
 * Cycles through an array of titles with a Runnable that reposts itself. The view is kept selected
 * so that TextView's marquee scrolls any title too long for one line.
 */
package com.dordadex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the given titles one at a time, each for three seconds, scrolling a long one; a click
 * passes the index of the title shown.
 */
public class MarqueeTextView extends TextView {

    private static final long INTERVAL_MILLS = 3000;

    private String[] texts;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last title: with 3 titles, position goes 0, 1, 2, 0.
            position = (position + 1) % texts.length;
            setText(texts[position]);
            postDelayed(this, INTERVAL_MILLS);
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A marquee only runs while the view is selected or focused; a repeat limit of -1 repeats
        // it forever.
        setSelected(true);
    }

    public void setTextArraysAndClickListener(String[] texts, final MarqueeTextViewClickListener listener) {
        this.texts = texts;
        position = 0;
        // texts must hold at least one title, because texts[0] is read here.
        setText(texts[0]);
        // Removing the pending Runnable first keeps two cycles from running when the titles are
        // set again.
        removeCallbacks(next);
        if (texts.length > 1) {
            postDelayed(next, INTERVAL_MILLS);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position);
            }
        });
    }

    public interface MarqueeTextViewClickListener {
        void onClick(int position);
    }
}
