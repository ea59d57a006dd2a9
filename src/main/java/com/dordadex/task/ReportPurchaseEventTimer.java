/*
 * Polls the order-status endpoint for one order every 15 seconds for up to ten minutes. On the
 * first reply with a positive amount it reports that amount to ChannelHelper and stops. The caller
 * must call start, and a tick is skipped while no channel is known.
 */
package com.dordadex.task;

import android.os.CountDownTimer;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.ReportPurchaseBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;

public class ReportPurchaseEventTimer extends CountDownTimer {

    private String orderNo;

    public ReportPurchaseEventTimer(String orderNo) {
        // 600,000 ms in total at 15,000 ms per tick gives about 40 queries.
        super(10 * 60 * 1000, 15 * 1000);
        this.orderNo = orderNo;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (orderNo != null && ChannelHelper.getInstance().channelStr != null) {
            queryOrderStatus(orderNo, ChannelHelper.getInstance().channelStr);
        }
    }

    @Override
    public void onFinish() {

    }

    private void queryOrderStatus(String orderNum, String channel) {

        if (orderNum != null) {
            OkGo.<LzyResponse<ReportPurchaseBean>>post(HttpConstants.ORDER_STATUS_URL)
                    .params("order_num", orderNum)
                    .params("channel", channel)
                    .execute(new JsonCallback<LzyResponse<ReportPurchaseBean>>() {
                        @Override
                        public void onSuccess(Response<LzyResponse<ReportPurchaseBean>> response) {
                            // Amount times 100, truncated to int: 6.5 becomes 650.0 and is
                            // reported as "650"; zero or a negative amount keeps the timer
                            // polling.
                            float money = (float) (response.body().data.getMoney() * 100);
                            if (money > 0) {
                                ChannelHelper.getInstance().onPayEvent(String.valueOf((int) money));
                                // Stops later ticks; CountDownTimer does not call onFinish after
                                // cancel.
                                ReportPurchaseEventTimer.this.cancel();
                            }
                        }
                    });
        }
    }

}
