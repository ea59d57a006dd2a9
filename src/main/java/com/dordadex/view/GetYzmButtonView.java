/*
 * Shows a verification-code button that, after startCountdown, is unclickable and counts down once
 * a second from 60, then shows resend text and becomes clickable again. One runnable reposts
 * itself on the handler from CommonUtils, so stopCountDown can cancel it by removing its
 * callbacks.
 */
package com.dordadex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordadex.utils.CommonUtils;

/**
 * 获取验证码倒计时按钮
 */
public class GetYzmButtonView extends RelativeLayout {

    private final Button btn_getyzm;
    private final Handler handler;
    private int second;

    public GetYzmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(
                CommonUtils.getLayoutRes("layout_get_yzm_button"), this);
        btn_getyzm = view.findViewById(CommonUtils.getWidgetRes("btn_getyzm"));
        handler = CommonUtils.getHandler();
    }

    public void setGetYZMClickListener(OnClickListener listener) {
        btn_getyzm.setOnClickListener(listener);
    }

    public void startCountdown() {
        second = 60;
        btn_getyzm.setClickable(false);
        handler.post(countdownRunnable);
    }

    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            if (second == 0) {
                btn_getyzm.setText("重新发送");
                stopCountDown();
                // countdown finished, do not reschedule
                return;
            } else {
                // The value is decremented before it is shown: from 60 the first tick shows 59秒,
                // 0秒 appears about 59 seconds in, and the resend text follows one second later.
                btn_getyzm.setText(--second + "秒");
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void stopCountDown() {
        // This only cancels the pending tick and leaves the button text as it is.
        handler.removeCallbacks(countdownRunnable);
        btn_getyzm.setClickable(true);
    }
}
