/*
 * A plain View with the standard constructors and no drawing or behaviour of its own; the
 * one-argument form delegates to the two-argument one.
 */
package com.dordadex.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class H5AssistantBgView extends View {

    public H5AssistantBgView(Context context) {
        this(context, null);
    }

    public H5AssistantBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5AssistantBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
