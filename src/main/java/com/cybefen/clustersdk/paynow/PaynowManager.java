/*
 * Wraps the Ipaynow payment plugin as a lazily created singleton bound to one Activity. init must
 * run first, because it stores the Activity, creates the plugin and takes the plugin's default
 * loading dialog, and showLoading, startPay, the result callback and onDestroy all use these.
 * startPay asks the game server for an order string, shows the loading dialog while the request
 * runs, and hands the first returned order to the plugin with this object as the result receiver.
 * The payment outcome therefore comes back through onIpaynowTransResult. getPayWay separately
 * updates aliPayWay from the server's list of payment types.
 */
package com.cybefen.clustersdk.paynow;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.PayWay;

import java.util.List;

public class PaynowManager implements ReceivePayResult {
    private static final int PAY_WAY_ALI = 0;
    public static final String PAY_WAY_PAY_NOW_ALI = "right_now_al_pay";
    private static final int PAY_WAY_WX = 1;
    public static final String PAY_WAY_NATIVE_ALI = "al_h5";


    private static final String TAG = "PaynowManager";
    private IpaynowPlugin mIpaynowPlugin;//APP支付控件插件
    private IpaynowLoading mLoadingDialog;//加载框
    private Activity activity;
    /**
     * Stays PAY_WAY_NATIVE_ALI until getPayWay receives a matching entry.
     */
    public String aliPayWay = PAY_WAY_NATIVE_ALI;

    private PaynowManager() {
    }

    /**
     * The JVM initialises the holder class once, on the first call, so every caller gets the same
     * instance.
     */
    public static PaynowManager getInstance() {
        return PaynowManagerHolder.instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        mIpaynowPlugin = IpaynowPlugin.getInstance().init(activity);//初始化支付控件
        mIpaynowPlugin.unCkeckEnvironment();//关闭环境检查
        //获取默认加载框
        mLoadingDialog = mIpaynowPlugin.getDefaultLoading();
    }

    public void getPayWay() {
        OkGo.<LzyResponse<List<PayWay>>>get("https://api.game-service.example/sdk/v1/pay/type")
                .execute(new JsonCallback<LzyResponse<List<PayWay>>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<PayWay>>> response) {
                        LzyResponse<List<PayWay>> lzyResponse = response.body();
                        List<PayWay> payWayList = lzyResponse.data;
                        // Only entries with icon_type 0 are considered, and each one whose type
                        // matches either constant overwrites aliPayWay. The last match wins, so a
                        // list of right_now_al_pay then al_h5 ends as al_h5, and if nothing
                        // matches the earlier value stays.
                        for (PayWay payWay : payWayList) {
                            if (payWay.getIcon_type() == 0) {
                                if (payWay.getType().equals(PAY_WAY_PAY_NOW_ALI)) {
                                    aliPayWay = PAY_WAY_PAY_NOW_ALI;
                                } else if (payWay.getType().equals(PAY_WAY_NATIVE_ALI)) {
                                    aliPayWay = PAY_WAY_NATIVE_ALI;
                                }
                            }
                        }
                    }
                });

    }

    public void showLoading() {
        //显示加载框
        mLoadingDialog.setLoadingMsg("正在生成订单");//设置加载框显示文字
        mLoadingDialog.show();
    }

    //向服务端请求支付订单号，并调起支付
    public void startPay(String fs_number, String user_coupon_id, String coupon_id, String platform_game_slug) {
        OkGo.<LzyResponse<List<String>>>post("https://api.game-service.example/sdk/v2/pay/rightNowPay")
                .params("fs_number", fs_number)
                .params("pay_type", "APP")
                .params("user_coupon_id", user_coupon_id)
                .params("coupon_id", coupon_id)
                .execute(new JsonCallback<LzyResponse<List<String>>>() {
                    @Override
                    public void onStart(Request<LzyResponse<List<String>>, ? extends Request> request) {
                        super.onStart(request);
                        // Showing the dialog in onStart and dismissing it in onFinish brackets the
                        // request whether it succeeds or fails.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<LzyResponse<List<String>>> response) {
                        // A missing body or an empty order list ends here without starting
                        // payment.
                        if (response.body() == null || response.body().data.isEmpty()) {
                            return;
                        }
                        // Only the first string in the list is used as the order; the plugin is
                        // given the same loading dialog and this manager as the receiver of the
                        // result.
                        String orderInfo = response.body().data.get(0);
                        mIpaynowPlugin.setCustomLoading(mLoadingDialog)
                                .setCallResultReceiver(PaynowManager.this)
                                .pay(orderInfo);
                    }

                    @Override
                    public void onFinish() {
                        mLoadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {//支付结果回调
        //支付结果返回值
        String respCode = responseParams.respCode;
        //错误码
        String errorCode = responseParams.errorCode;
        //错误描述
        String respMsg = responseParams.respMsg;
        StringBuilder builder = new StringBuilder();
        // respCode picks the logged text. "01" adds the error code and reason on a second line,
        // "03" adds the reason, and any unlisted code is logged raw as respCode and respMsg.
        if (respCode.equals("00")) {//00:支付成功，01:支付失败，02:取消，03:支付结果未知
            //支付成功
            builder.append("交易状态:成功");
        } else if (respCode.equals("02")) {
            builder.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            //支付失败
            builder.append("交易状态:失败");
            builder.append("\n");
            builder.append("错误码:");
            builder.append(errorCode);
            builder.append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            builder.append("交易状态:未知");
            builder.append("\n");
            builder.append("原因:" + respMsg);
        } else {
            builder.append("respCode=");
            builder.append(respCode);
            builder.append("\n");
            builder.append("respMsg=");
            builder.append(respMsg);
        }
        Log.e(TAG, builder.toString());
        // The toast shows the plugin's message whenever one is present, whatever the respCode,
        // using the Activity stored by init.
        if (respMsg != null && !respMsg.isEmpty()) {
            Toast.makeText(activity, respMsg, Toast.LENGTH_LONG).show();
        }
    }

    public void onDestroy() {
        // Forwards the host Activity's destroy to the plugin, so init must have run beforehand.
        mIpaynowPlugin.onActivityDestroy();
    }

    private static class PaynowManagerHolder {
        private final static PaynowManager instance = new PaynowManager();
    }
}
