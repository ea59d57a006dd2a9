/*
 * A transparent popup, 200 dp wide, that shows a bubble message and, when tapped, opens the
 * bubble's jump target, reports the click and dismisses itself. setBubble must be called before a
 * tap does anything; jump_mode 1 opens the H5 assistant in FloatPopup, jump_mode 2 opens the URL
 * in a floating web view with the current platform token, and any other mode only logs the click
 * and dismisses.
 */
package com.dordadex.view.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.bean.Bubble;
import com.dordadex.ui.webview.WebViewStarter;
import com.dordadex.utils.DensityUtil;
import com.dordadex.view.BubbleTextView;

public class BubbleView extends PopupWindow {
    /**
     * Passed as strings to startFloatWebView together with the portrait orientation.
     */
    private static final String WIDTH = "90";
    private static final String HEIGHT = "90";
    private static final int H5_ASSISTANT = 1;
    private static final int OUTER_URL = 2;

    private BubbleTextView bubbleTextView;
    private Bubble bubble;

    public BubbleView(Context context) {
        super(context);
        View contentView = View.inflate(context, R.layout.layout_bubble, null);
        bubbleTextView = contentView.findViewById(R.id.bubbleView);
        this.setContentView(contentView);
        setWidth(DensityUtil.dip2px(context, 200));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);

        bubbleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubble != null) {
                    if (bubble.getJump_mode() == H5_ASSISTANT) {
                        FloatPopup.getInstance().showH5Assistant(bubble.getJump_url());
                    } else if (bubble.getJump_mode() == OUTER_URL) {
                        // A missing platformToken object yields an empty string instead of a null
                        // token.
                        String platformToken = DataManager.getInstance().platformToken == null ? "" :
                                DataManager.getInstance().platformToken.getPlatformToken();
                        WebViewStarter.getInstance().startFloatWebView(bubble.getJump_url(), platformToken, FloatPopup.PORTRAIT, WIDTH, HEIGHT);
                    }
                    HttpManager.bubbleClick(bubble.getLog_slug(), HttpManager.BubbleClickType.BUBBLE);
                    dismiss();
                }
            }
        });
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
        // bubble must be non-null here, since getContent is called on it directly.
        bubbleTextView.setText(bubble.getContent());
    }

    public void setIsRightPop(boolean isRightPop) {
        bubbleTextView.setRightPop(isRightPop);
        // updateView runs after setRightPop, so it sees the new side.
        bubbleTextView.updateView();
    }
}
