/*
 * A LinearLayout that acts as a Checkable item, keeping its own checked flag and exposing it as
 * the android state_checked drawable state so state-aware backgrounds and children can react.
 * setChecked and toggle update the flag and refresh drawable state, which the framework rebuilds
 * through onCreateDrawableState.
 */
package com.dordadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoucherChoiceView extends LinearLayout implements Checkable {

    private TextView tvVoucherName;
    private TextView tvVoucherValidityPeriod;
    private TextView tvVoucherAmount;
    private TextView tvMinAmountLimit;

    private CheckBox cbSelect;

    private boolean mChecked=false;

    private  static  final int[] CHECKED_STATE_SET={android.R.attr.state_checked};

    public VoucherChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {

        return this.mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
       // Skipping equal values avoids a needless drawable-state refresh when the same check state
       // is applied again.
       if(checked!=this.mChecked){
           this.mChecked=checked;
           refreshDrawableState();
       }

    }

    @Override
    public void toggle() {
        setChecked(!this.mChecked);

    }
    // 当View中所有的状态发生变化的时候，View就会重新调用这个方法来保存当前的所有状态
    // 调用refreshDrawableState方法时，系统会调用onCreateDrawableState()方法，所以，我们需要重写这个方法才可以为checkBox加上一个checkable属性。
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add state_checked to the
        // array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {// 如果自定义View 是可以被勾选的
            // 在已经存在的DrawableState中加入CHECKED_STATE_SET
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
