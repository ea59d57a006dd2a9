/*
 * Shows a payment dialog for one order. It turns the amount in fen into a yuan price, subtracts
 * any checked voucher, and lets the user pay by WeChat or Alipay. show() copies the PayParams
 * fields, and initView() later reads them to fill the price, server and role texts. Each pay
 * button first checks whether some app can open that service's URI scheme. If one can, it fetches
 * an order from HttpManager and either opens the returned URL or runs the Alipay SDK on a worker
 * thread that reports back through mHandler. If not, it shows a QR code dialog. Outcomes go to the
 * engine's PayCallBack.
 */
package com.dordadex.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.paynow.PaynowManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.PayCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.PlatformId;
import com.dordadex.http.update.bean.QrCodeBean;
import com.dordadex.http.update.bean.Voucher;
import com.dordadex.http.update.bean.WxPayOrderBean;
import com.dordadex.task.ReportPurchaseEventTimer;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DecimalUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付获取dialog
 */

public class PayObtainDialog extends BaseDialogFragment implements PayObtainCallBack, View.OnClickListener {

    private static final String REGEX_URL = "https://api.paysdk.example/Android/weixin_reg.html";

    /**
     * checkWxInstalled only resolves this URI to see whether some activity handles the scheme;
     * nothing is opened.
     */
    private static final String IS_WX_INSTALLED_STR = "weixin://wap/pay?test";
    private static final String REG = "weixin://[\\w\\/\\?\\%\\&\\=]+";


    private static final String TAG = PayObtainDialog.class.getSimpleName();


    private View rootView;

    /**
     * Yuan price derived from amount in initView: "650" gives "6.5" and "600" gives "6". Both the
     * voucher subtraction and the struck-through original price use it.
     */
    private String originalPrice;

    // SDK 支付的回调信息表示
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Copied from PayParams in show() and sent with every order and QR request.
     */
    private String orderNo;
    /**
     * Both ids stay 0 when no voucher is checked, and they are sent as strings, so "0" goes out in
     * that case.
     */
    private int voucherId;// 代金券id
    private int userVoucherId;// 用户代金券id
    /**
     * Amount in fen as a string. initView closes the dialog when it is not an int or converts to 0
     * or less.
     */
    private String amount;
    private String productName;
    private String serverName;
    private String roleName;
    private Animation animation;

    private TextView tv_dialog_payobtain_layout_paymoney;
    private TextView tv_dialog_payobtain_layout_server_and_role;
    private LinearLayout fl_dialog_pay_obtain_loading;
    private ImageView iv_dialog_pay_obtain_loading;
    /**
     * Taken from the engine in onCreate and may be null, so every outcome report checks it first.
     */
    private PayCallBack payCallBack;
    /**
     * Shared with PayVoucherDialog; the check flag on its entries decides which discount is shown.
     */
    private List<Voucher> vouchers;
    private TextView tvPayIntro, tvVoucherName, tvReduceAmount, tvOriginalPrice;
    private LinearLayout llVoucher;
    private int reduceAmount; // 优惠金额
    private int actualPrice; // 实际支付金额
    private String voucherName;
    /**
     * Bundle key under which showPayQrCode passes the QR content to PayQrCodeDialog.
     */
    public static final String KEY_QR_STR = "qr";
    private Activity activity;
    /**
     * ACTIVE_COLOR tints the reduction text when a voucher applies; INACTIVE_COLOR tints it when
     * none is used.
     */
    private static final int ACTIVE_COLOR = Color.parseColor("#FF4526");
    private static final int INACTIVE_COLOR = Color.parseColor("#666666");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // Back press and outside touches cannot dismiss it; only the close button, failures and
        // payment outcomes do.
        setCancelable(false);
        payCallBack = DordaDexEngine.getEngineInstance().getPayCallBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, widget, anim and dimen ids are looked up by name through CommonUtils, so a
        // renamed resource fails only at run time.
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_pay_obtain"), container, false);
        // Cached so toasts and callbacks that arrive after network replies have an Activity to
        // use.
        activity = getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        tv_dialog_payobtain_layout_server_and_role = (TextView) rootView
                .findViewById(CommonUtils.getWidgetRes("tv_dialog_payobtain_layout_server_and_role"));

        tv_dialog_payobtain_layout_paymoney = (TextView) rootView
                .findViewById(CommonUtils.getWidgetRes("tv_dialog_payobtain_layout_paymoney"));

        tvPayIntro = rootView.findViewById(CommonUtils.getWidgetRes("tv_pay_intro"));
        llVoucher = rootView.findViewById(CommonUtils.getWidgetRes("ll_voucher"));
        tvVoucherName = rootView.findViewById(CommonUtils.getWidgetRes("tv_voucher_name"));
        tvReduceAmount = rootView.findViewById(CommonUtils.getWidgetRes("tv_voucher_status"));
        tvOriginalPrice = rootView.findViewById(CommonUtils.getWidgetRes("tv_original_price"));

        rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_payobtain_layout_close"))
                .setOnClickListener(this);
        rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_pay_obtain_wx"))
                .setOnClickListener(this);
        rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_pay_obtain_ali"))
                .setOnClickListener(this);

        fl_dialog_pay_obtain_loading = rootView.findViewById(CommonUtils.getWidgetRes("fl_dialog_pay_obtain_loading"));
        iv_dialog_pay_obtain_loading = rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_pay_obtain_loading"));

        // Loaded once here; startLoad and endLoad reuse the same animation.
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));
        animation.setInterpolator(new LinearInterpolator());
        // 金额单位为分，转换为元
        try {
            // Amounts ending in "00" use integer division, so "600" shows "6" rather than "6.0";
            // others use float division, so "650" gives "6.5". A non-numeric or out-of-int-range
            // value throws NumberFormatException and closes the dialog.
            if (amount.endsWith("00")) {
                originalPrice = String.valueOf(Integer.valueOf(amount) / 100);
            } else {
                originalPrice = String.valueOf(Integer.valueOf(amount).floatValue() / 100);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CommonUtils.showToast(activity, "金额（" + amount + "）有误");
            closeDialog();
            return;
        }
        // "0" gives 0.0 and "-500" gives -5; both are refused, and the return skips filling the
        // remaining views.
        if (Float.valueOf(originalPrice) <= 0) {
            CommonUtils.showToast(activity, "金额（" + amount + "）小于等于0");
            closeDialog();
            return;
        }
        tv_dialog_payobtain_layout_server_and_role.setText("【" + serverName + "】" + roleName);
        // Opens PayVoucherDialog with the current list and this dialog as its PayObtainCallBack.
        tvReduceAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PayVoucherDialog().show(getActivity().getFragmentManager(), vouchers, PayObtainDialog.this);
            }
        });
        // The first render reflects whichever voucher is already flagged as checked in the list.
        setPriceAndVoucherUI(getCheckedVoucher());
    }

    /**
     * Redraws the price and voucher rows for the given voucher, or the no-voucher state on null,
     * and records the ids that later order requests send.
     */
    private void setPriceAndVoucherUI(Voucher checkedVoucher) {
        if (checkedVoucher != null) {
            llVoucher.setVisibility(View.VISIBLE);
            tvPayIntro.setVisibility(View.GONE);
            tvOriginalPrice.setVisibility(View.VISIBLE);
            // 原价划线
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
            // Float.toString avoids binary float error in BigDecimal: originalPrice "6.5" minus
            // reduction 2.0 gives 4.5.
            BigDecimal currentPrice = new BigDecimal(originalPrice).subtract(new BigDecimal(Float.toString(checkedVoucher.getRule().getReduction())));
            // The BigDecimal difference is turned into a float only to format it through
            // DecimalUtils.
            tv_dialog_payobtain_layout_paymoney.setText(DecimalUtils.deleteDecimalPoint(currentPrice.floatValue()));
            tvOriginalPrice.setText(originalPrice);
            tvVoucherName.setText(checkedVoucher.getCoupon().getName());
            tvReduceAmount.setText("-￥" + DecimalUtils.deleteDecimalPoint(checkedVoucher.getRule().getReduction()));
            tvReduceAmount.setTextColor(ACTIVE_COLOR);
            // The order requests carry these ids, not the displayed price.
            voucherId = checkedVoucher.getCoupon().getId();
            userVoucherId = checkedVoucher.getId();
        } else {
            llVoucher.setVisibility(View.GONE);
            tvPayIntro.setVisibility(View.VISIBLE);
            tvVoucherName.setText("云帆平台代金券");
            tvReduceAmount.setText("未使用");
            tvReduceAmount.setTextColor(INACTIVE_COLOR);
            tvOriginalPrice.setText("");
            tv_dialog_payobtain_layout_paymoney.setText(originalPrice);
            // Zero ids are what the requests send when no voucher applies.
            voucherId = 0;
            userVoucherId = 0;
        }
    }

    /**
     * Keeps overwriting ret, so when two entries are flagged the later one wins. Returns null for
     * a null or empty list, or when nothing is checked.
     */
    private Voucher getCheckedVoucher() {
        Voucher ret = null;
        if (vouchers != null) {
            for (Voucher voucher : vouchers) {
                if (voucher.getCheck()) {
                    ret = voucher;
                }
            }
        }
        return ret;
    }

    /**
     * Resizes the window from dimen resources on every resume; it is skipped when the window or
     * the activity is missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null) {
            if (getActivity() != null) {
                getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                        CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
            }
        }
    }

    /**
     * Applies a newly chosen voucher, or clears it on null. It writes to the views, so initView
     * must already have run.
     */
    public void setVoucherProp(Voucher checkedVoucher) {
        setPriceAndVoucherUI(checkedVoucher);
    }

    /**
     * show() only commits a fragment transaction, which runs later, so the fields set after it are
     * in place when onCreateView calls initView. Each call also starts a new
     * ReportPurchaseEventTimer for the order.
     */
    public void show(FragmentManager manager, PayParams payParams) {
        show(manager, "PayObtainDialog");
        amount = payParams.getAmount();
        orderNo = payParams.getOrderNo();
        productName = payParams.getProductName();
        serverName = payParams.getServerName();
        roleName = payParams.getRoleName();
        vouchers = payParams.vouchers;
        new ReportPurchaseEventTimer(orderNo).start();
    }

    /**
     * When the label is plain text, labelRes is 0 and getString throws. That exception, or any
     * other lookup failure, is printed and defaultName is returned.
     */
    public static synchronized String getAppName(Context context, String defaultName) {
        String appName = defaultName;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Routes through the override below, so pending requests are cancelled too.
     */
    @Override
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Cancels every request on the shared OkGo instance, not only this dialog's, before
     * dismissing, so late replies do not reach a closed dialog. The state-loss variant still works
     * after the activity has saved its state.
     */
    @Override
    public void dismissAllowingStateLoss() {
        OkGo.getInstance().cancelAll();
        super.dismissAllowingStateLoss();
    }

    /**
     * Does nothing, so back handling through this callback leaves the dialog open.
     */
    @Override
    public void backpressDialog() {

    }

    /**
     * Shows the loading overlay and spins its icon; endLoad hides the overlay and clears the
     * animation.
     */
    @Override
    public void startLoad() {
        fl_dialog_pay_obtain_loading.setVisibility(View.VISIBLE);
        iv_dialog_pay_obtain_loading.startAnimation(animation);
    }

    @Override
    public void endLoad() {
        fl_dialog_pay_obtain_loading.setVisibility(View.GONE);
        iv_dialog_pay_obtain_loading.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with resource ids resolved by name, since the layout itself is resolved
        // at run time.
        if (view.getId() == CommonUtils.getWidgetRes("iv_dialog_payobtain_layout_close")) {
            dismissAllowingStateLoss();
        } else if (view.getId() == CommonUtils.getWidgetRes("tv_dialog_pay_obtain_wx")) {
            // If WeChat can be resolved, fetch an order URL with userVoucherId before voucherId;
            // otherwise go straight to the QR flow.
            if (checkWxInstalled(view.getContext())) {
                HttpManager.getWxPayOrder(orderNo, String.valueOf(userVoucherId), String.valueOf(voucherId), getPlatformSlug(), wxPayOrderJsonCallBack);
            } else {
                CommonUtils.showToast(activity, "未安装微信，即将跳转至扫码支付");
                jumpToWxQrCodePay();
            }
        } else if (view.getId() == CommonUtils.getWidgetRes("tv_dialog_pay_obtain_ali")) {
            if (checkAliPayInstalled(view.getContext())) {
                // The server-chosen mode selects the flow. "al_h5" fetches an order string and
                // runs the Alipay SDK. "right_now_al_pay" hands payment to PaynowManager. Any
                // other value makes the switch do nothing.
                String aliPayWay = PaynowManager.getInstance().aliPayWay;
                switch (aliPayWay) {
                    case "al_h5":
                        HttpManager.getAliPayOrder(orderNo, String.valueOf(userVoucherId), String.valueOf(voucherId), getPlatformSlug(), aliPayJsonCallBack);
                        break;
                    case "right_now_al_pay":
                        PaynowManager.getInstance().startPay(orderNo, String.valueOf(userVoucherId), String.valueOf(voucherId), getPlatformSlug());
                        break;
                }
            } else {
                CommonUtils.showToast(activity, "未安装支付宝，即将跳转至扫码支付");
                jumpToAliQrCodePay();
            }
        }
    }

    /**
     * Requests a QR URL with the current voucher ids. A nonzero code shows the server message and
     * leaves the dialog open; code 0 opens PayQrCodeDialog. Only onSuccess is overridden, so
     * errors follow JsonCallback's own handling.
     */
    private void jumpToAliQrCodePay() {
        HttpManager.getAliPayQrCode(orderNo, String.valueOf(userVoucherId), String.valueOf(voucherId), getPlatformSlug(),
                new JsonCallback<LzyResponse<QrCodeBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<QrCodeBean>> response) {
                        LzyResponse<QrCodeBean> body = response.body();
                        if (body.code != 0) {
                            CommonUtils.showToast(activity, body.message);
                        } else {
                            String url = body.data.getUrl();
                            showPayQrCode(getActivity(), url);
                        }
                    }
                });
    }

    /**
     * Same steps as the Alipay QR flow, against the WeChat QR endpoint.
     */
    private void jumpToWxQrCodePay() {
        HttpManager.getWxPayQrCode(orderNo, String.valueOf(userVoucherId), String.valueOf(voucherId), getPlatformSlug(),
                new JsonCallback<LzyResponse<QrCodeBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<QrCodeBean>> response) {
                        LzyResponse<QrCodeBean> body = response.body();
                        if (body.code != 0) {
                            CommonUtils.showToast(activity, body.message);
                        } else {
                            String url = body.data.getUrl();
                            showPayQrCode(getActivity(), url);
                        }
                    }
                });
    }

    /**
     * Static so it works with any Activity. The string travels in the arguments Bundle under
     * KEY_QR_STR, and the calling dialog stays open beneath the QR one.
     */
    public static void showPayQrCode(Activity activity, final String str) {
        PayQrCodeDialog payQrCodeDialog = new PayQrCodeDialog();
        Bundle data = new Bundle();
        data.putString(KEY_QR_STR, str);
        payQrCodeDialog.setArguments(data);
        payQrCodeDialog.show(activity.getFragmentManager(), PayQrCodeDialog.class.getSimpleName());
    }

    /**
     * Returns true when some activity can handle the probe URI; the intent is resolved but never
     * started.
     */
    private boolean checkWxInstalled(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(IS_WX_INSTALLED_STR));
        ComponentName cn = intent.resolveActivity(mContext.getPackageManager());
        return (cn != null);
    }

    /**
     * Same probe as checkWxInstalled, using the alipays scheme.
     */
    private boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * A nonzero code closes the dialog. An empty URL reports payFail and leaves it open. A URL
     * with one of the three accepted prefixes is opened with ACTION_VIEW and then the dialog
     * closes. Any other URL is only logged and shown as an error toast.
     */
    JsonCallback<LzyResponse<WxPayOrderBean>> wxPayOrderJsonCallBack = new JsonCallback<LzyResponse<WxPayOrderBean>>() {
        @Override
        public void onSuccess(Response<LzyResponse<WxPayOrderBean>> response) {
            LzyResponse<WxPayOrderBean> body = response.body();
            if (body.code != 0) {
                CommonUtils.showToast(activity, body.message);
                closeDialog();
            } else {
                WxPayOrderBean bean = body.data;
                String url = bean.getUrl();
                if (TextUtils.isEmpty(url)) {
                    if (payCallBack != null) {
                        payCallBack.payFail("获取订单信息失败");
                    }
                } else if (url.startsWith("https://wx.tenpay.com")
                        || url.startsWith("http://wx.tenpay.com")
                        || url.startsWith("weixin://wap/pay?")) {
                    CommonUtils.showToast(activity, "支付跳转中");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a missing handler falls back to the QR flow; any other exception is
                        // printed and the dialog stays open.
                        if (e instanceof ActivityNotFoundException) {
                            CommonUtils.showToast(activity, "未安装微信，即将跳转至扫码支付");
                            jumpToWxQrCodePay();
                        }
                    }
                } else {
                    Log.e(TAG, "wx pay url: " + url);
                    CommonUtils.showToast(activity, "发生未知异常");
                }
            }
        }

        // Transport errors report payFail but keep the dialog open for another attempt.
        @Override
        public void onError(String error, int code) {
            if (payCallBack != null) {
                payCallBack.payFail(error);
            }
        }
    };


    // 支付回调码
    public static final String PAY_SUCCESS = "9000";
    /**
     * Compared with the SDK's resultStatus in mHandler. PAY_SUCCESS and PAY_CANCEL close the
     * dialog after a delay; PAY_CONNECT_ERROR and any other status only report payFail.
     */
    public static final String PAY_CANCEL = "6001";
    public static final String PAY_CONNECT_ERROR = "6002";

    /**
     * Uses the first string of the reply's list as the order info, and an empty list does nothing.
     * Alipay's presence is checked again before the SDK runs.
     */
    JsonCallback<LzyResponse<List<String>>> aliPayJsonCallBack = new JsonCallback<LzyResponse<List<String>>>() {
        @Override
        public void onSuccess(Response<LzyResponse<List<String>>> response) {
            LzyResponse<List<String>> body = response.body();
            if (body.code != 0) {
                CommonUtils.showToast(activity, body.message);
                closeDialog();
            } else {
                if (!body.data.isEmpty()) {
                    if (checkAliPayInstalled(activity)) {
                        final String orderInfo = body.data.get(0);
                        // payV2 blocks until the payment UI finishes, so it runs on a new thread
                        // and posts its result map to mHandler for main-thread handling.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                // The true argument lets the SDK show its own loading view while
                                // it works.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        CommonUtils.showToast(activity, "未安装支付宝，即将跳转至扫码支付");
                        jumpToAliQrCodePay();
                    }
                }
            }
        }

        @Override
        public void onError(String error, int code) {
            if (payCallBack != null) {
                payCallBack.payFail(error);
            }
        }
    };

    /**
     * The no-argument constructor binds to the looper of the thread that creates the dialog.
     * msg.obj is the map from payV2, and its resultStatus picks the branch.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) msg.obj;
            String result = map.get("resultStatus");
            if (PAY_SUCCESS.equals(result)) {
                if (payCallBack != null) {
                    payCallBack.paySuccess();
                    // 1.5秒后关闭弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    }, 1500);
                }
            } else if (PAY_CANCEL.equals(result)) {
                if (payCallBack != null) {
                    payCallBack.cancelPay();
                    // 1.5秒后关闭弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    }, 1500);
                }
            } else if (PAY_CONNECT_ERROR.equals(result)) {
                // Connection errors and unknown statuses leave the dialog open so the user can try
                // again.
                if (payCallBack != null) {
                    payCallBack.payFail("网络连接出错");
                }
            } else {
                if (payCallBack != null) {
                    payCallBack.payFail("支付异常");
                }
            }
        }
    };

    /**
     * Returns an empty string when DataManager has no platform id yet.
     */
    private String getPlatformSlug() {
        PlatformId platformId = DataManager.getInstance().platformId;
        if (platformId != null) return platformId.getPlatform_game_id();
        return "";
    }
}
