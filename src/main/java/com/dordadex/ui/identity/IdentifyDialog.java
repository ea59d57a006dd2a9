/*
 * Real-name verification dialog, shown either for anti-addiction or before a payment. onCreate
 * reads the type, pay parameters and closeable flag from the arguments, and initView uses them to
 * set the close icon, the buttons and the tip texts. Submit checks that both fields are non-empty
 * and sends them through HttpManager.realNameCertify. The loading overlay shows while that request
 * runs. On success the login result is marked verified and saved, the identify callback runs, a
 * PAY flow resumes payment, and the anti-addiction task is rescheduled. An identity conflict
 * passes these same arguments to IdentifyDialogHelper to open the account-selection dialog.
 */
package com.dordadex.ui.identity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.IdentifyFailedResult;
import com.dordadex.http.update.bean.Indulge;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.ui.identity.work.AntiApi;
import com.dordadex.ui.identity.work.AntiTask;
import com.dordadex.ui.pay.PayParams;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 实名认证对话框
 */
public class IdentifyDialog extends BaseDialogFragment {

    /**
     * These are argument keys read in onCreate from the bundle given to the dialog through
     * setArgs. The type key holds an IdentifyType, the pay key holds PayParams that are read only
     * for PAY, and the closeable key holds a boolean.
     */
    public static final String IDENTIFY_TYPE_KEY = "identify_type";
    public static final String KEY_PAY_ARG = "pay_params";
    public static final String CLOSEABLE_KEY = "closeable";

    /**
     * These are fallback tips, used when AntiApi has no Indulge or its msg is null. The pair
     * without a prefix is for ANTI_ADDICTION and the PAY pair is for payment.
     */
    private static final String UN_IDENTIFY_AND_TIME_TRIGGER_NORMAL_TIP = "为满足法律法规和主管部门要求，保护您的合法权益根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。";
    private static final String UN_IDENTIFY_AND_TIME_TRIGGER_ADDITIONAL_TIP = "注：未成年人游戏时长和付费将受限";

    private static final String PAY_NORMAL_TIP = "根据国家规定，未实名用户游戏付费会受限制，请尽快完成实名认证。";
    private static final String PAY_ADDITIONAL_TIP = "注：未成年人游戏时长和付费将受限";

    private View rootView;

    private View loadingView;
    private ImageView loadingIv;
    private Animation animation;

    /**
     * This default holds only when there are no arguments. With a bundle, the getSerializable
     * result replaces it, so a missing key leaves it null, and then no tip text is set.
     */
    private IdentifyType identifyType = IdentifyType.ANTI_ADDICTION;

    private PayParams payParams;

    /**
     * This is false unless the arguments set it. It decides whether the close icon is visible.
     */
    private boolean isCloseable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);

        Bundle bundle = getArgs();
        if (bundle != null) {
            try {
                // If the key holds some other Serializable type, the cast throws before assigning,
                // so identifyType keeps its previous value.
                identifyType = (IdentifyType) bundle.getSerializable(IDENTIFY_TYPE_KEY);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if (identifyType != null && identifyType == IdentifyType.PAY) {
                // payParams is only read for PAY, so for any other type it stays null.
                payParams = bundle.getParcelable(KEY_PAY_ARG);
            }

            // getBoolean returns false when the key is absent.
            isCloseable = bundle.getBoolean(CLOSEABLE_KEY);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The size is applied here because the dialog window exists only once the fragment has
        // created its dialog.
        if (getDialog().getWindow() != null && getActivity() != null) {
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_310"), CommonUtils.getDimenResPixelSize("dp_290"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_identify"), container, false);
        initView();
        return rootView;
    }


    private void initView() {
        View closeIv = rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_close"));
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        closeIv.setVisibility(isCloseable ? View.VISIBLE : View.INVISIBLE);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. For PAY, the identify callback then hears
                // identifyCancel, and payment still starts when there is an order number, so an
                // unverified user who closes the dialog proceeds to pay.
                dismissAllowingStateLoss();
                if (identifyType != null && identifyType == IdentifyType.PAY) {
                    if (DordaDexEngine.getEngineInstance().getIdentifyCallback() != null) {
                        DordaDexEngine.getEngineInstance().getIdentifyCallback().identifyCancel();
                    }
                    // A null or empty order number skips the payment step.
                    if (payParams.getOrderNo() != null && !payParams.getOrderNo().isEmpty()) {
                        DordaDexEngine.getEngineInstance().startPayStep(payParams);
                    }
                }
            }
        });

        // These overlay views and the animation are used by startLoad and endLoad, so those
        // methods need initView to have run.
        loadingView = rootView.findViewById(CommonUtils.getWidgetRes("fl_dialog_usercenter_loading"));
        loadingIv = rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_usercenter_loading"));
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));

        // 实名认证
        final EditText etName = rootView.findViewById(CommonUtils.getWidgetRes("et_dialog_certify_input_real_name"));
        final EditText etIdNum = rootView.findViewById(CommonUtils.getWidgetRes("et_dialog_certify_input_id_num"));
        final Button btnSubmit = rootView.findViewById(CommonUtils.getWidgetRes("btn_dialog_certify_confirm"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String idNum = etIdNum.getText().toString();
                // Only emptiness is checked here, so input made only of spaces passes and is sent
                // as is.
                if (name.isEmpty()) {
                    CommonUtils.showToast(btnSubmit.getContext(), "姓名不能为空");
                    return;
                }
                if (idNum.isEmpty()) {
                    CommonUtils.showToast(btnSubmit.getContext(), "身份证号码不能为空");
                    return;
                }
                realNameCertifyRequest(name, idNum);
            }
        });

        // 返回登录
        Button btnBackToLogin = rootView.findViewById(CommonUtils.getWidgetRes("btn_dialog_certify_back_to_login"));
        // 支付触发时不显示返回登录按钮
        if (identifyType != null && identifyType == IdentifyType.PAY) {
            btnBackToLogin.setVisibility(View.GONE);
        }
        btnBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK logs out before the login step starts, so the login flow begins without
                // the current session.
                dismissAllowingStateLoss();
                DordaDexEngine.getEngineInstance().sdkLogoutInternal();
                DordaDexEngine.getEngineInstance().startLoginStep();
            }
        });


        // 提示
        TextView tvNormalTip = rootView.findViewById(CommonUtils.getWidgetRes("tv_normal_tip"));
        TextView tvAdditionalTip = rootView.findViewById(CommonUtils.getWidgetRes("tv_additional_tip"));
        // Tip text from Indulge's msg takes precedence over the constants. ANTI_ADDICTION uses the
        // first two message getters and PAY the next two. A null type matches neither branch and
        // leaves the layout's own text.
        Indulge indulge = AntiApi.getInstance().getIndulge();
        if (identifyType == IdentifyType.ANTI_ADDICTION) {
            tvNormalTip.setText((indulge != null && indulge.getMsg() != null) ? indulge.getMsg().getSmfcm_1001() : UN_IDENTIFY_AND_TIME_TRIGGER_NORMAL_TIP);
            tvAdditionalTip.setText((indulge != null && indulge.getMsg() != null) ? indulge.getMsg().getSmfcm_1002() : UN_IDENTIFY_AND_TIME_TRIGGER_ADDITIONAL_TIP);
        } else if (identifyType == IdentifyType.PAY) {
            tvNormalTip.setText((indulge != null && indulge.getMsg() != null) ? indulge.getMsg().getSmfcm_1003() : PAY_NORMAL_TIP);
            tvAdditionalTip.setText((indulge != null && indulge.getMsg() != null) ? indulge.getMsg().getSmfcm_1004() : PAY_ADDITIONAL_TIP);
        }
    }

    // 实名
    private void realNameCertifyRequest(final String realName, final String idNum) {
        // onStart shows the loading overlay and onFinish hides it, so the overlay covers the whole
        // request, whatever its outcome.
        HttpManager.realNameCertify(realName, idNum, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                startLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // Verification is recorded both as a flag and inside the saved login result, and
                // the updated bean is what identifySuc receives.
                UserUtils.setVerifyState(true);
                LoginResultBean bean = UserUtils.getLoginResult();
                bean.setIs_authenticated(true);
                UserUtils.saveLoginResult(bean);
                CommonUtils.showToast(getActivity(), "实名成功");
                // The dialog is dismissed before the callback and payment run, so anything they
                // show is not hidden behind it.
                dismissAllowingStateLoss();
                if (DordaDexEngine.getEngineInstance().getIdentifyCallback() != null) {
                    DordaDexEngine.getEngineInstance().getIdentifyCallback().identifySuc(bean);
                }

                // 支付触发时，自动发起支付
                if (identifyType == IdentifyType.PAY) {
                    // As with the close icon, payment resumes only when the order number is
                    // non-null and non-empty.
                    if (payParams.getOrderNo() != null && !payParams.getOrderNo().isEmpty())
                        DordaDexEngine.getEngineInstance().startPayStep(payParams);
                }

                // 取消防沉迷定时任务，并重新规划
                AntiTask.getInstance().cancel();
                AntiTask.getInstance().scheduleTimeout();
            }

            @Override
            public void onIdentifyFailedException(IdentifyFailedResult result) {
                // This dialog's own arguments (a new bundle when it has none) are reused and the
                // conflicting accounts are added to them. The select dialog can then pass the same
                // bundle back to reopen verification with its type and pay parameters.
                Bundle bundle = getArgs() != null ? getArgs() : new Bundle();
                // The raw cast lets the account list fill the ArrayList<String> slot that
                // IdentifySelectAccountDialog reads in onCreate. The helper then removes this
                // dialog while adding that one.
                bundle.putStringArrayList(IdentifySelectAccountDialog.KEY_ACCOUNT_LIST, (ArrayList) result.getAccount());
                // 弹出选择账号对话框
                IdentifyDialogHelper.getInstance().showIdentifySelectAccountDialog(bundle);
            }

            @Override
            public void onError(String msg, int errorCode) {
                // The application context is used, so the toast does not depend on this fragment
                // still having an activity.
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), msg);
            }

            @Override
            public void onFinish() {
                // This runs after success, conflict or error alike, so the overlay never stays up.
                endLoad();
            }
        });
    }

    /**
     * This needs onCreateView to have run, since the overlay fields are set in initView.
     */
    public void startLoad() {
        loadingView.setVisibility(View.VISIBLE);
        loadingIv.startAnimation(animation);
    }

    public void endLoad() {
        loadingView.setVisibility(View.GONE);
        // Clearing the animation stops the spinner as well as hiding its container.
        loadingIv.clearAnimation();
    }


}
