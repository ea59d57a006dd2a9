/*
 * Decides when real-name identification and anti-addiction dialogs appear.
 * getIdentifyConfigFromServer fetches the identification strategy and stores it through UserUtils.
 * The check methods read the stored strategy back and fall back to a default with every flag on
 * when nothing is stored. identifyFromLogin, identifyFromAntiAddiction and identifyFromPay use
 * those checks, or types supplied by the server, to fill a Bundle and open the identify or
 * minority dialog through IdentifyDialogHelper. Otherwise they go straight on to the engine's
 * identify callback or payment step.
 */
package com.cybefen.clustersdk.utils;

import android.os.Bundle;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.Indulge;
import com.dordadex.ui.identity.IdentifyConfig;
import com.dordadex.ui.identity.IdentifyDialog;
import com.dordadex.ui.identity.IdentifyDialogHelper;
import com.dordadex.ui.identity.IdentifyType;
import com.dordadex.ui.identity.work.AntiApi;
import com.dordadex.ui.minority.MinorityDialog;
import com.dordadex.ui.pay.PayParams;
import com.dordadex.user.UserUtils;

public class IdentifyConfigUtils {
    private static final String TAG = "IdentifyConfigUtils";

    public static void getIdentifyConfigFromServer() {
        OkGo.<LzyResponse<IdentifyConfig>>get("https://api.game-service.example/sdk/v1/real/name/auth/strategy").execute(new JsonCallback<LzyResponse<IdentifyConfig>>() {
            @Override
            public void onSuccess(Response<LzyResponse<IdentifyConfig>> response) {
                LzyResponse<IdentifyConfig> lzyResponse = response.body();
                // A non-zero code stores the default strategy instead, so a response always
                // replaces the stored strategy; a request that never reaches onSuccess saves
                // nothing here.
                if (lzyResponse.code == 0) {
                    UserUtils.saveIdentifyConfig(lzyResponse.data);
                } else {
                    UserUtils.saveIdentifyConfig(generateDefaultIdentifyConfig());
                }
            }
        });
    }

    /**
     * 生成默认策略
     */
    public static IdentifyConfig generateDefaultIdentifyConfig() {
        IdentifyConfig identifyConfig = new IdentifyConfig();
        // All four flags are set to 1, which the check methods below read as true: both the login
        // and the pay dialogs are shown, and both can be closed.
        identifyConfig.setIs_mandatory_real_name(1);
        identifyConfig.setIs_close_real_name_auth(1);
        identifyConfig.setIs_pay_real_name_auth(1);
        identifyConfig.setIs_close_pay_real_name_auth(1);
        return identifyConfig;
    }

    /**
     * 登录时，是否弹实名认证框，true 弹 false 直接进入游戏
     */
    public static boolean checkIfLoginIdentifyDialogShow() {
        // Each check compares with 1 exactly, so any other stored value, such as 0, reads as
        // false.
        return getIdentifyConfig().getIs_mandatory_real_name() == 1;
    }

    /**
     * 登录时，弹出实名认证框时，弹窗是否可关闭
     */
    public static boolean checkIfLoginIdentifyDialogCloseShow() {
        return getIdentifyConfig().getIs_close_real_name_auth() == 1;
    }

    /**
     * 支付时，是否弹实名认证框
     */
    public static boolean checkIfPayIdentifyDialogShow() {
        return getIdentifyConfig().getIs_pay_real_name_auth() == 1;
    }

    /**
     * 支付时，弹出实名认证框时，弹窗是否可关闭
     */
    public static boolean checkIfPayIdentifyDialogCloseShow() {
        return getIdentifyConfig().getIs_close_pay_real_name_auth() == 1;
    }

    /**
     * 获取本地实名策略
     */
    private static IdentifyConfig getIdentifyConfig() {
        IdentifyConfig identifyConfig = UserUtils.getIdentifyConfig();
        //未获取到策略，生成默认策略
        if (identifyConfig == null) {
            // The default is only returned, not stored, so it is rebuilt on every call until a
            // server strategy has been saved.
            identifyConfig = generateDefaultIdentifyConfig();
        }
        return identifyConfig;
    }

    /**
     * 定义一个用于启动防沉迷和实名认证的方法，
     * 从登录入口进入时使用
     */
    public static void identifyFromLogin(LoginResultBean data) {
        //是否已经认证
        boolean isAuth = data.isIs_authenticated();
        //未认证，弹窗
        if (!isAuth && IdentifyConfigUtils.checkIfLoginIdentifyDialogShow()) {
            //弹窗提示
            Bundle bundle = new Bundle();
            // The login path uses the ANTI_ADDICTION identify type, and closability comes from the
            // login strategy flag.
            bundle.putSerializable(IdentifyDialog.IDENTIFY_TYPE_KEY, IdentifyType.ANTI_ADDICTION);
            bundle.putBoolean(IdentifyDialog.CLOSEABLE_KEY, IdentifyConfigUtils.checkIfLoginIdentifyDialogCloseShow());
            IdentifyDialogHelper.getInstance().showIdentify(bundle);
        } else {
            //已认证或无需弹窗，调用方法
            if (DordaDexEngine.getEngineInstance().getIdentifyCallback() != null) {
                // This runs when the user is already authenticated or the strategy does not
                // require the dialog; if no callback is registered, the login result is not passed
                // on.
                DordaDexEngine.getEngineInstance().getIdentifyCallback().identifySuc(data);
            }
        }
    }

    /**
     * 定义一个用于启动防沉迷和实名认证的方法，
     * 从游戏中用户防沉迷异常时使用
     */
    public static void identifyFromAntiAddiction(Indulge indulge) {
        //把用户信息缓存下来
        AntiApi.getInstance().setIndulge(indulge);
        Bundle bundle = new Bundle();
        bundle.putBoolean(IdentifyDialog.CLOSEABLE_KEY, indulge.isCloseable());
        // The Indulge is cached before this branch, so even a type matching neither constant,
        // which opens no dialog, still updates AntiApi. The auth type opens the identify dialog,
        // and the offline type opens the minority dialog in MINORITY_LOGOUT mode.
        if (indulge.getType().equals(Constant.ANTI_TYPE_AUTH)) {
            bundle.putSerializable(IdentifyDialog.IDENTIFY_TYPE_KEY, IdentifyType.ANTI_ADDICTION);
            IdentifyDialogHelper.getInstance().showIdentify(bundle);
        } else if (indulge.getType().equals(Constant.ANTI_TYPE_OFFLINE)) {
            bundle.putSerializable(MinorityDialog.MINORITY_TYPE_KEY, IdentifyType.MINORITY_LOGOUT);
            IdentifyDialogHelper.getInstance().showMinority(bundle);
        }
    }

    /**
     * 支付时需要启动防沉迷和实名认证的方法，
     * 结果类型为 auth 或者 pay_limit 时弹窗，否则直接进入支付
     *
     * @param returnType 返回结果类型，可为null
     * @param closeable  如果弹窗，是否允许关闭
     * @param payParams  支付参数
     */
    public static void identifyFromPay(String returnType, boolean closeable, PayParams payParams) {
        // A null or empty returnType skips every dialog and starts payment directly.
        if (returnType != null && !returnType.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(IdentifyDialog.CLOSEABLE_KEY, closeable);
            // Both dialog type keys and the pay params go into one Bundle, so it serves whichever
            // dialog is chosen below.
            bundle.putSerializable(IdentifyDialog.IDENTIFY_TYPE_KEY, IdentifyType.PAY);
            bundle.putSerializable(MinorityDialog.MINORITY_TYPE_KEY, IdentifyType.PAY);
            bundle.putParcelable(IdentifyDialog.KEY_PAY_ARG, payParams);
            if (returnType.equals(Constant.ANTI_TYPE_AUTH)) {
                IdentifyDialogHelper.getInstance().showIdentify(bundle);
            } else if (returnType.equals(Constant.MINORITY_PAY)) {
                IdentifyDialogHelper.getInstance().showMinority(bundle);
            } else {
                // A non-empty returnType that matches neither constant goes on to payment as if no
                // check were needed.
                DordaDexEngine.getEngineInstance().startPayStep(payParams);
            }
        } else {
            //直接进入支付
            DordaDexEngine.getEngineInstance().startPayStep(payParams);
        }
    }

}
