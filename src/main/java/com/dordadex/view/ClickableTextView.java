/*
 * Colours one range of its text orange and can make that range clickable through a ClickableSpan
 * supplied by the caller.
 */
package com.dordadex.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 部分文字高亮（可点击）的 TextView
 */
public class ClickableTextView extends TextView {

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextStyleAndClickableSpan(int start, int end, ClickableSpan clickableSpan) {
        // Reuses the current text as a plain string, so any spans already on it are dropped.
        setTextStyleAndClickableSpan(start, end, clickableSpan, getText().toString());
    }

    /**
     * 高亮 [start, end) 的文字，span 不为空时这段文字可点击；空区间只设置文字
     */
    public void setTextStyleAndClickableSpan(int start, int end, ClickableSpan clickableSpan, String text) {
        SpannableString spannable = new SpannableString(text);
        // An empty or reversed range skips both spans and only sets the text. Indices past the
        // text length make setSpan throw.
        if (end > start) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7E00")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickableSpan != null) {
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what routes touches to the ClickableSpan; without it the
                // span would not react to clicks.
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        setText(spannable);
    }
}
