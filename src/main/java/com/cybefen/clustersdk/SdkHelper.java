/*
 * Runs game purchases and the login dialog for a lazily created singleton. payByThirdOrYsdk checks
 * the YSDK login record when ClusterSdk.isYsdk() is true. createOrder then signs the order fields
 * and posts them to the create-order endpoint. For YSDK, the returned order number leads to a
 * balance query: an exact balance match offers a confirm dialog, and anything else starts
 * YSDKApi.recharge. Both YSDK paths end in a LoopTimer that posts to the delivery endpoint until a
 * reply has code 0. Other channels pass the order to IdentifyConfigUtils.identifyFromPay, and the
 * async callbacks share gameKey, orderNo, progressDialog, loopTimer, isPaySucc and isPayReported.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.cybefen.clustersdk.bean.BalanceBean;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.utils.IdentifyConfigUtils;
import com.cybefen.clustersdk.yyb.LoginDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.PayOrderBean;
import com.dordadex.http.update.bean.PlatformId;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.pay.PayParams;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运SDK帮助类
 */
public class SdkHelper {


    /**
     * Receives pay and logout results. It is set only through the package-private setter, and
     * stays null until then.
     */
    private GameListener gameListener;
    public LoginResultBean mUser;

    /**
     * Sent as "yyb_game" in the signed order and as "game" in the balance and delivery requests,
     * so it must be set before a YSDK payment starts.
     */
    private String gameKey;
    /**
     * Built on the first showLoginDialog call and kept for later calls.
     */
    private LoginDialog ysdkLoginDialog;
    /**
     * Shared by every order request; each order's onStart shows it and onFinish dismisses it.
     */
    private ProgressDialog progressDialog;


    /**
     * Private, so the only instance is the one held by SdkHelperHolder.
     */
    private SdkHelper() {
    }

    /**
     * The JVM initializes the holder class on the first call here, which creates the single
     * instance once; later calls return that same object.
     */
    public static SdkHelper getInstance() {
        return SdkHelperHolder.instance;
    }


    /**
     * Package-private, so only code in this package can install the listener.
     */
    void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    /**
     * Package-visible. getActivity returns it as is, and nothing in this class assigns it.
     */
    Activity activity;

    public Activity getActivity() {
        return activity;
    }


    /**
     * 显示登录框
     *
     * @param activity 上下文
     */
    public void showLoginDialog(final Activity activity) {
        // The dialog and its listener are created once and reused. The listener's toast uses the
        // activity the dialog is shown on now.
        if (ysdkLoginDialog == null) {
            ysdkLoginDialog = new LoginDialog();
            ysdkLoginDialog.setLoginListener(new LoginDialog.LoginListener() {
                @Override
                public void startLogin(ePlatform platform) {
                    // WX needs its app installed before login starts. QQ logs in directly, and any
                    // other platform value is ignored.
                    if (platform == ePlatform.WX) {
                        if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
                            YSDKApi.login(ePlatform.WX);
                        } else {
                            // Uses the activity the dialog is attached to, because the listener
                            // outlives the activity that first created it.
                            Toast.makeText(ysdkLoginDialog.getActivity(), "未安装微信，请安装后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else if (platform == ePlatform.QQ) {
                        YSDKApi.login(ePlatform.QQ);
                    }
                }
            });
        }
        ysdkLoginDialog.show(activity.getFragmentManager(), LoginDialog.TAG, false);
    }

    /**
     * Does nothing if showLoginDialog was never called.
     */
    void dismissLoginDialog() {
        if (ysdkLoginDialog != null) {
            ysdkLoginDialog.dismiss();
        }
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    /**
     * getLoginRecord fills a fresh UserLoginRet. Callers treat flag 0 as a usable login and any
     * other flag as expired.
     */
    private static UserLoginRet getUserLoginRet() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret;
    }


    /**
     * 集群sdk支付逻辑
     */
    public void payByThirdOrYsdk(final Activity activity,
                                 final String amount,
                                 String productId,
                                 final String productName,
                                 final String gameFsNum,
                                 String roleId,
                                 String roleName,
                                 final String serverId,
                                 String serverName,
                                 final String callbackUrl,
                                 final String extendData,
                                 int resId) {
        //如果为应用宝支付
        if (ClusterSdk.isYsdk()) {
            // Read first, because its tokens and ids feed both the ext JSON and the order.
            final UserLoginRet user = getUserLoginRet();
            // PNG bytes of the resource image, handed on to YSDKApi.recharge.
            final byte[] appResData = getImgBytes(activity, resId);
            final JSONObject ysdkExt = getYsdkExtJson(productId, gameFsNum, roleId, roleName, serverId, serverName, user, amount);

            // A non-zero flag ends the payment before any order is created. The game gets
            // logoutCallback(true) so it can send the user back to login.
            if (user.flag != 0) {
                Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                SdkHelper.getInstance().getGameListener().logoutCallback(true);
                return;
            }
            // Only the YSDK path passes isYsdk true plus the icon bytes, ext JSON and login record
            // that the recharge needs.
            createOrder(activity, amount, productName, gameFsNum, serverId, serverName, roleId, roleName, callbackUrl, extendData, true, appResData, ysdkExt, user);
        } else {
            //其他渠道支付
            createOrder(activity, amount, productName, gameFsNum, serverId, serverName, roleId, roleName, callbackUrl, extendData, false, null, null, null);
        }
    }

    /**
     * Held weakly, so the activity can still be collected after it closes; the getter may then
     * return null.
     */
    WeakReference<AccountObtainActivity> accountObtainActivityWeakReference;

    public void setAccountObtainActivity(AccountObtainActivity activity) {
        accountObtainActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * setAccountObtainActivity must have run first, since the reference field starts out null.
     */
    public void clearAccountObtainActivity() {
        accountObtainActivityWeakReference.clear();
    }

    /**
     * Returns null once cleared or once the activity has been collected.
     */
    public Activity getAccountObtainActivity() {
        return accountObtainActivityWeakReference.get();
    }

    /**
     * Number of the most recently created order; each successful create-order reply overwrites it.
     */
    private String orderNo;

    private void createOrder(final Activity activity, final String amount, final String productName,
                             final String gameFsNum, final String serverId, final String serverName,
                             String roleId, final String roleName, String callbackUrl,
                             String extendData, boolean isYsdk,
                             final byte[] appResData, final JSONObject ysdkExt,
                             final UserLoginRet user) {


        // platformId may be null; the slug then becomes an empty string, so the key is always
        // present in the signed map.
        PlatformId platformId = DataManager.getInstance().platformId;


        String platformGameSlug = platformId != null ? platformId.getPlatform_game_id() : "";
        // A TreeMap iterates its keys in sorted order, so both the sign input and the copy into
        // HttpParams see the fields in key order.
        TreeMap<String, String> paramMaps = new TreeMap<>();
        paramMaps.put("game_fs_num", gameFsNum);
        paramMaps.put("fs_value", amount);
        paramMaps.put("role_name", roleName);
        paramMaps.put("server", serverName);
        paramMaps.put("props_name", productName);
        paramMaps.put("callback_url", callbackUrl);
        paramMaps.put("extend_data", extendData);
        paramMaps.put("server_id", serverId);
        paramMaps.put("role_id", roleId);
        paramMaps.put("platform_game_slug", platformGameSlug);
        // Added before signing, so on the YSDK path the game key is covered by the sign.
        if (isYsdk) {
            paramMaps.put("yyb_game", gameKey);
        }
        // Computed before "sign" itself is inserted, so the signature is not part of its own
        // input.
        String sign = Utils.encryptPaySign(paramMaps);
        paramMaps.put("sign", sign);

        HttpParams params = new HttpParams();
        Iterator<String> iterator = paramMaps.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = paramMaps.get(key);
            params.put(key, value);
        }

        // The auth header saved in shared preferences is sent with the order request and also with
        // the balance request that follows.
        String authorization = SPUtils.getString(activity, Constant.KEY_HTTP_AUTH_HEADER);
        OkGo.<LzyResponse<PayOrderBean>>post(HttpConstants.CREATE_ORDER)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, authorization)
                .params(params)
                .execute(new JsonCallback<LzyResponse<PayOrderBean>>() {

                    // The one ProgressDialog is reused across orders of the same Activity; an order
                    // from another Activity gets a new one bound to it.
                    public void onStart(Request<LzyResponse<PayOrderBean>, ? extends Request> request) {
                        super.onStart(request);
                        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                            progressDialog = ProgressDialog.show(activity, "提示", "正在加载中,请稍候");
                            progressDialog.setOwnerActivity(activity);
                        } else {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Response<LzyResponse<PayOrderBean>> response) {
                        // data holds the created order; its number and type drive everything that
                        // follows.
                        PayOrderBean order = response.body().data;
                        // orderNo is a shared field; the callbacks below bill this order's own copy.
                        // A null order number becomes an empty string, so billno is never null.
                        orderNo = order.getFs_number() == null ? "" : order.getFs_number();
                        final String billno = orderNo;
                        if (isYsdk) {//应用宝支付
                            // The balance query sends the pay token as access_token for QQ logins
                            // and the access token otherwise; pay_type is "qq" or "wx" to match.
                            OkGo.<LzyResponse<BalanceBean>>post(YsdkConstants.BALANCE_URL)
                                    .headers(Constant.KEY_HTTP_AUTH_HEADER, authorization)
                                    .params("openid", user.open_id)
                                    .params("access_token", user.platform == ePlatform.QQ.val()
                                            ? user.getPayToken() : user.getAccessToken())
                                    .params("game", gameKey)
                                    .params("pf", user.pf)
                                    .params("pfkey", user.pf_key)
                                    .params("pay_type", user.platform == ePlatform.QQ.val() ? "qq" : "wx")
                                    .execute(new JsonCallback<LzyResponse<BalanceBean>>() {
                                        @Override
                                        public void onSuccess(Response<LzyResponse<BalanceBean>> response) {
                                            LzyResponse<BalanceBean> body = response.body();
                                            // Only code 0 continues. Any other code shows the
                                            // server message and does not call payFail.
                                            if (body.code == 0) {
                                                BalanceBean balanceBean = body.data;
                                                //单位分
                                                String balanceStr = String.valueOf(balanceBean.getBalance());
                                                String amountYyb;
                                                try {
                                                    // Converts the fen amount with the server rate; a
                                                    // non-numeric amount ends the flow here with a
                                                    // toast.
                                                    amountYyb = getYybMoney(amount, balanceBean.getRate());
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(activity, "金额格式有误", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The confirm dialog appears only for a positive
                                                // balance exactly equal to the converted amount.
                                                // With amount "600" and rate 10, a balance of 60
                                                // shows the dialog, while 0 or 80 goes to the
                                                // recharge. The message shows the original fen
                                                // amount in yuan.
                                                if (balanceBean.getBalance() > 0 && balanceStr.equals(amountYyb)) {
                                                    new AlertDialog.Builder(activity)
                                                            .setCancelable(false)
                                                            .setTitle("余额支付")
                                                            .setMessage("余额：" + CommonUtils.fenConvertToYuan(amount) + "元")
                                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Cancels any earlier order's poll so only one
                                                                    // LoopTimer runs at a time.
                                                                    if (loopTimer != null) {
                                                                        loopTimer.cancel();
                                                                        loopTimer = null;
                                                                    }
                                                                    // The positive button skips the YSDK recharge and
                                                                    // starts polling the deliver endpoint right away,
                                                                    // billing this dialog's own order.
                                                                    loopTimer = new LoopTimer(getPayHttpParams(user, billno, amountYyb), false);
                                                                    loopTimer.start();
                                                                }
                                                            }).show();
                                                } else {
                                                    // Built with this order's billno and the converted
                                                    // amount, then handed to the recharge, which starts
                                                    // polling with them on success.
                                                    HttpParams normalParams = getPayHttpParams(user, billno, amountYyb);

                                                    //不存在零钱或零钱不足
                                                    ysdkPay(activity, amountYyb, appResData, ysdkExt, normalParams);
                                                }
                                            } else {
                                                CommonUtils.showToast(activity, body.message);
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg, int errorCode) {
                                            // A failed balance request reports payFail with the
                                            // same message it shows in the toast.
                                            CommonUtils.showToast(activity, errorMsg);
                                            if (gameListener != null) {
                                                gameListener.payFail(errorMsg);
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            // Closes the progress dialog once the balance request
                                            // ends, whichever way it ends.
                                            progressDialog.dismiss();
                                        }
                                    });
                        } else {//非应用宝支付
                            // The order type returned by the server selects which pay UI
                            // identifyFromPay opens.
                            String payType = order.getType();
                            PayParams params = new PayParams();
                            params.setAmount(amount);
                            params.setOrderNo(orderNo);
                            params.setProductName(productName);
                            params.setRoleName(roleName);
                            params.setServerName(serverName);
                            // The order's vouchers are carried to that pay UI with the other
                            // fields.
                            params.vouchers = order.getVouchers();
                            IdentifyConfigUtils.identifyFromPay(payType, true, params);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        // A failed create-order request shows the error and reports payFail; no
                        // balance query or recharge follows.
                        CommonUtils.showToast(activity, errorMsg);
                        if (gameListener != null) {
                            gameListener.payFail(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or error, so the dialog shown in onStart is always
                        // closed.
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * Builds the ext string for the recharge: a login-type label, both tokens, and gameFsNum as
     * the app order id. A nested "data" object holds the role, server and product ids. On
     * JSONException it logs the error and returns whatever fields were already added.
     */
    private JSONObject getYsdkExtJson(String productId, String gameFsNum,
                                  String roleId, String roleName,
                                  String serverId, String serverName,
                                  UserLoginRet user, String amount) {
        JSONObject json = new JSONObject();
        try {
            json.put("l_type", user.platform == ePlatform.QQ.val() ? "QQ" : "WX");
            json.put("openid", user.open_id);
            json.put("pay_token", user.getPayToken());
            json.put("access_token", user.getAccessToken());
            json.put("app_order_id", gameFsNum);
            json.put("amount", amount);//单位分
            json.put("pf", user.pf);
            json.put("pfkey", user.pf_key);
            JSONObject dataObject = new JSONObject();
            dataObject.put("role_id", roleId);
            dataObject.put("role_name", roleName);
            dataObject.put("server_id", serverId);
            dataObject.put("server_name", serverName);
            dataObject.put("order_id", gameFsNum);
            dataObject.put("product_id", productId);
            json.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Unlike the balance query, it sends both the access token and the pay token. amt is parsed
     * back to an Integer; values from getYybMoney are produced by String.valueOf(int), so they
     * parse.
     */
    private HttpParams getPayHttpParams(UserLoginRet user, String billno, String amt) {
        HttpParams normalParams = new HttpParams();
        normalParams.put("openid", user.open_id);
        normalParams.put("access_token", user.getAccessToken());
        normalParams.put("pay_token", user.getPayToken());
        normalParams.put("game", gameKey);
        normalParams.put("pf", user.pf);
        normalParams.put("pfkey", user.pf_key);
        normalParams.put("billno", billno);
        normalParams.put("amt", Integer.valueOf(amt));
        normalParams.put("pay_type", user.platform == ePlatform.QQ.val() ? "qq" : "wx");
        return normalParams;
    }

    /**
     * 获取应用内货币数据
     */
    private byte[] getImgBytes(Context context, int resId) {
        // Decodes the drawable resource and re-encodes it as PNG. PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Converts a fen amount into the count sent to the YSDK recharge, which must be an integer
     * string. With amount "600" and rate 10, times is 10 and the result is "60".
     */
    private String getYybMoney(String fsValue, int rate) throws NumberFormatException {
        // Integer division: rate 10 gives times 10, rate 3 gives 33. The division below also
        // truncates, so amount "150" at rate 10 gives "15", and "100" at rate 3 gives "3".
        int times = 100 / rate;
        Integer amt = Integer.valueOf(fsValue);
        return String.valueOf(amt / times);
    }

    //手游支付
    private void ysdkPay(final Context context, final String yybMoney,
                         final byte[] appResData, final JSONObject ysdkExt, final HttpParams httpParams) {

        // Reset before the recharge so an earlier order's success cannot carry over.
        isPaySucc = false;
        // Every recharge uses the fixed zone id "1".
        final String zoneId = "1";
        YSDKApi.recharge(zoneId, yybMoney, false, appResData,
                ysdkExt.toString(), new PayListener() {
                    public void OnPayNotify(PayRet ret) {
                        //支付回调
                        if (ret.ret == 0) {
                            switch (ret.payState) {
                                // On success the game hears paySuccess here, from the PayRet. The
                                // timer then starts with payReported true, so a later delivery
                                // success does not report again.
                                case 0:
                                    Log.e("payState", "用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel
                                            + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额：" + ret.toString());
                                    if (gameListener != null) {
                                        gameListener.paySuccess(PayInfo.payRetToPayInfo(ret));
                                    }
                                    if (loopTimer != null) {
                                        loopTimer.cancel();
                                        loopTimer = null;
                                    }
                                    //通知服务器发货
                                    loopTimer = new LoopTimer(httpParams, true);
                                    loopTimer.start();
                                    break;
                                // Pay states not listed here fall through with no toast and no
                                // listener call.
                                case 2:
                                    YsdkUtils.showToast(context, "支付异常");
                                    if (gameListener != null) {
                                        gameListener.payFail("支付异常，请稍后重试");
                                    }
                                    Log.e("payState", "支付异常" + ret.toString());
                                    break;
                                case 1:
                                    YsdkUtils.showToast(context, "用户取消支付");
                                    if (gameListener != null) {
                                        gameListener.payFail("用户取消支付");
                                    }
                                    Log.e("payState", "用户取消支付：" + ret.toString());
                                    break;
                                case -1:
                                    YsdkUtils.showToast(context, "用户支付结果未知，建议查询余额");
                                    if (gameListener != null) {
                                        gameListener.payFail("用户支付结果未知，请联系客服");
                                    }
                                    Log.e("payState", "用户支付结果未知，建议查询余额：" + ret.toString());
                                    break;
                            }
                        } else {
                            // Flag 4001 is a cancel and 4002 a parameter error. Every other flag
                            // is shown as a generic pay error and reported through payFail.
                            switch (ret.flag) {
                                case 4001:
                                    YsdkUtils.showToast(context, "用户取消支付");
                                    if (gameListener != null) {
                                        gameListener.payFail("用户取消支付");
                                    }
                                    Log.e("payState", "用户取消支付：" + ret.toString());
                                    break;
                                case 4002:
                                    YsdkUtils.showToast(context, "支付失败，参数错误");
                                    if (gameListener != null) {
                                        gameListener.payFail("支付失败，参数错误");
                                    }
                                    Log.e("payState", "支付失败，参数错误" + ret.toString());
                                    break;
                                default:
                                    YsdkUtils.showToast(context, "支付异常");
                                    if (gameListener != null) {
                                        gameListener.payFail("支付异常，请稍后重试");
                                    }
                                    Log.e("payState", "支付异常" + ret.toString());
                                    break;
                            }
                        }
                    }
                });
    }


    /**
     * Set by the first delivery reply with code 0. The next tick then cancels the timer, and
     * onFinish skips its payFail.
     */
    private boolean isPaySucc;
    // True when the game was already told of this order's payment (by the YSDK notify).
    private boolean isPayReported;
    /**
     * At most one poll is held at a time; each place that replaces it cancels the old one first.
     */
    private LoopTimer loopTimer;

    /**
     * An inner class, so each tick reads and writes the helper's isPaySucc and isPayReported and
     * sends through notifyServerDeliverProduct.
     */
    private class LoopTimer extends CountDownTimer {

        private HttpParams httpParams;

        /**
         * Ticks every 15 s for 120 s, so at most about 8 delivery notifications go out. Each can
         * retry up to 10 times on its own. The constructor resets isPaySucc, so a new timer never
         * inherits success from an earlier order; payReported tells whether the game already got
         * paySuccess for this order.
         */
        public LoopTimer(HttpParams httpParams, boolean payReported) {
            super(120000, 15000);
            this.httpParams = httpParams;
            isPaySucc = false;
            isPayReported = payReported;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // isPaySucc is set asynchronously by the notify callback. A request already in flight
            // may still complete after cancel(); the first success alone is reported.
            if (isPaySucc) {
                cancel();
            } else {
                notifyServerDeliverProduct(httpParams);
            }
        }

        /**
         * cancel(), from onTick or stopLoopTimer, keeps this from running, so it only fires after
         * the full 120 s.
         */
        @Override
        public void onFinish() {
            // No notification was answered with success before the timer ran out.
            if (!isPaySucc && gameListener != null) {
                gameListener.payFail("发货失败，请联系客服");
            }
        }
    }

    /**
     * Reads the auth header through the engine's application context, since polling has no
     * activity of its own.
     */
    private void notifyServerDeliverProduct(HttpParams params) {
        String authorization = SPUtils.getString(DordaDexEngine.getEngineInstance().getMyapplication(), Constant.KEY_HTTP_AUTH_HEADER);
        // Each delivery post carries the same params, including the same billno, so a repeated
        // notification names the same order.
        OkGo.<SimpleResponse>post(YsdkConstants.PAY_URL)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, authorization)
                .params(params)
                .retryCount(10)
                .execute(new JsonCallback<SimpleResponse>() {
                    // paySuccess fires once for one order: from the YSDK notify on a recharge,
                    // else from the first poll that returns code 0.
                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        SimpleResponse body = response.body();
                        // The isPaySucc check turns any later code-0 reply, including one still in
                        // flight after cancel, into a no-op.
                        if (body.code == 0 && !isPaySucc) {
                            isPaySucc = true;
                            if (gameListener != null && !isPayReported) {
                                PayInfo payInfo = new PayInfo();
                                // Built here rather than from a PayRet, with payState 1 and
                                // extendInfo "success".
                                payInfo.payState = 1;
                                payInfo.extendInfo = "success";
                                gameListener.paySuccess(payInfo);
                            }
                        }
                    }

                    // Errors are ignored; the timer's next tick sends the notification again.
                    @Override
                    public void onError(String errorMsg, int errorCode) {

                    }
                });
    }


    /**
     * Holds the single instance, created when this class is first initialized.
     */
    private static class SdkHelperHolder {
        private static final SdkHelper instance = new SdkHelper();
    }

    /**
     * Stops polling without payFail, since a cancelled CountDownTimer does not call onFinish.
     */
    public void stopLoopTimer() {
        if (loopTimer != null) {
            loopTimer.cancel();
            loopTimer = null;
        }
    }

}
