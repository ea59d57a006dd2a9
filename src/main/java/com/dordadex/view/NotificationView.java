/*
 * Shows a notification popup with a close icon and an underlined view-detail link, inflated from a
 * layout into this frame. Each click is passed to the listener most recently set, along with this
 * view, so one listener can serve several popups. The view never removes itself, so closing it is
 * left to the dismiss listener.
 */
package com.dordadex.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybefen.clustersdk.R;

/*
 * 通知弹窗
 */
public class NotificationView extends FrameLayout {

    private DismissListener dismissListener;
    private ViewDetailListener viewDetailListener;

    public NotificationView(Context context) {
        // The shorter constructors chain to the three-argument one, so inflation and click wiring
        // happen once whether the view is built from code or XML.
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_notification_view, this);

        View iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are ignored, so the listeners can be set at
                // any time after construction.
                if (dismissListener != null) {
                    dismissListener.onDismiss(NotificationView.this);
                }
            }
        });

        TextView tv_view_detail = rootView.findViewById(R.id.tv_view_detail);
        // setFlags replaces the paint's whole flag set, so only underline and anti-aliasing remain
        // on this text.
        tv_view_detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_view_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewDetailListener != null) {
                    viewDetailListener.onClick(NotificationView.this);
                }
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setViewDetailListener(ViewDetailListener viewDetailListener) {
        this.viewDetailListener = viewDetailListener;
    }

    public interface DismissListener {
        void onDismiss(NotificationView notificationView);
    }

    public interface ViewDetailListener {
        void onClick(NotificationView notificationView);
    }
}
