/*
 * Runs the SDK account flows inside one dialog layout. The show overloads record a mode and
 * options, onCreateView wires every clickable id to onClick and picks the home page, and showPage
 * toggles which container in PAGES is visible. Login, register, phone and sub-account requests all
 * report through LoginCallBack, which either finishes with loginDone, moves to the sub-account
 * page keeping the verification token, or shows a tips page. Sub-account state (token, main
 * credentials, adapter, selected user) is shared between those callbacks and the click handlers,
 * so the sub page only works after a verification response has arrived.
 */
package com.dordadex.ui.accountobtain;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.utils.IdentifyConfigUtils;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.LoginFailedResult;
import com.dordadex.http.update.bean.VerifyingLoginResult;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.ui.subaccount.RemoveAccountConfirmDialog;
import com.dordadex.ui.subaccount.SubAccountAdapter;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 账号对话框：登录、注册、游客、手机登录/注册、找回密码、子账号验证，以及协议页和注销账号页。
 * 各页是同一布局里的容器，按需切换显示；对话框每次关闭都通知 OnDismissListener（宿主据此 finish）。
 */
public class AccountObtainDialog extends BaseDialogFragment implements View.OnClickListener,
        SubAccountAdapter.VerifyListener, SubAccountAdapter.RemoveListener {

    /**
     * Mode chosen by the show overload; it decides the home page, its title, and whether closing
     * reports loginFail.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_PROTOCOL = 1;
    private static final int MODE_DELETE = 2;

    /**
     * Phone-page sub-mode; the values index PHONE_TITLES and PHONE_BUTTONS, so they must stay 0 to
     * 2 and follow the array order.
     */
    private static final int PHONE_LOGIN = 0;
    private static final int PHONE_REGISTER = 1;
    private static final int PHONE_FORGET = 2;
    private static final String[] PHONE_TITLES = {"手机登录", "手机注册", "找回密码"};
    private static final String[] PHONE_BUTTONS = {"登录", "注册并登录", "重置密码"};

    /**
     * Ids of every page container; showPage makes exactly one of them visible, so a new page must
     * be listed here or it is never hidden.
     */
    private static final String[] PAGES = {"ll_page_login", "ll_page_register", "ll_page_phone", "ll_page_sub",
            "ll_page_tips", "wv_protocol", "ll_page_delete"};
    /**
     * Ids that get this dialog as click listener in onCreateView; an id left out never reaches
     * onClick, and each must exist in the layout or view returns null.
     */
    private static final String[] CLICKABLE = {"tv_login_close", "tv_login_back", "btn_login", "tv_to_register",
            "tv_to_phone_login", "tv_to_forget", "tv_guest", "btn_register", "tv_to_phone_register", "btn_phone_confirm",
            "btn_sub_verify_tel", "btn_sub_verify_pwd", "btn_sub_login", "tv_sub_ignore", "tv_sub_other",
            "btn_sub_other_login", "btn_sub_other_register", "btn_delete_service"};

    private UserLoginCallBack callBack;
    /**
     * Optional; when null, nobody is told about the dismissal.
     */
    private SearchManager.OnDismissListener onDismissListener;
    private int mode;
    /**
     * 只显示打开的那一页，不提供去其它页的入口
     */
    private boolean singlePage;
    private UserProtocol protocol;
    private String attachData;

    private View rootView;
    /**
     * Page that counts as home for the current mode; showPage hides the back arrow on it, and
     * tv_login_back returns to it.
     */
    private String homePage;
    /**
     * Which phone flow is active; both the SMS button and phoneConfirm read it, so it must be set
     * through showPhonePage before the phone page is used.
     */
    private int phoneMode;
    private GetYzmButtonView phoneYzm;
    private GetYzmButtonView subYzm;

    // 子账号验证
    private String accessToken;
    /**
     * Credentials of the login that triggered verification; tv_sub_ignore saves them with the
     * result when the user skips the sub-accounts.
     */
    private String mainAccount;
    private String mainPwd;
    private SubAccountAdapter subAccountAdapter;
    /**
     * Set only by onVerify from the adapter; the sub-page buttons and the SMS button dereference
     * it, so a row must have been bound first.
     */
    private VerifyingLoginResult.UsersBean selectedUser;

    /**
     * 账号登录
     */
    public void show(FragmentManager manager, UserLoginCallBack callBack) {
        // Opens the login home with singlePage false, so the links to the other login ways stay
        // visible.
        open(manager, callBack, MODE_LOGIN, false, null, null);
    }

    /**
     * 注销账号
     */
    public void show(FragmentManager manager, UserLoginCallBack callBack, boolean singlePage) {
        open(manager, callBack, MODE_DELETE, singlePage, null, null);
    }

    /**
     * 协议页
     */
    public void show(FragmentManager manager, UserLoginCallBack callBack, boolean singlePage, UserProtocol protocol) {
        open(manager, callBack, MODE_PROTOCOL, singlePage, protocol, null);
    }

    /**
     * 指定账号登录，attachData 为预填的账号
     */
    public void show(FragmentManager manager, UserLoginCallBack callBack, boolean singlePage, String attachData) {
        open(manager, callBack, MODE_LOGIN, singlePage, null, attachData);
    }

    /**
     * Stores every option before adding the fragment because onCreateView reads them;
     * commitAllowingStateLoss lets the dialog open even after the host has saved its state.
     */
    private void open(FragmentManager manager, UserLoginCallBack callBack, int mode, boolean singlePage,
                      UserProtocol protocol, String attachData) {
        this.callBack = callBack;
        this.mode = mode;
        this.singlePage = singlePage;
        this.protocol = protocol;
        this.attachData = attachData;
        manager.beginTransaction().add(this, "AccountObtainDialog").commitAllowingStateLoss();
    }

    public void setOnDismissListener(SearchManager.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // Not cancelable, so the back key and outside touches do not dismiss it; it closes only
        // through tv_login_close, loginDone or btn_delete_service.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null && getActivity() != null) {
            // Sized in onResume because the window exists only once the dialog is shown; the width
            // and height come from dimension resources looked up by name.
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
            CommonUtils.hideNav(getDialog().getWindow());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_account_obtain"), container, false);
        for (String id : CLICKABLE) {
            view(id).setOnClickListener(this);
        }
        phoneYzm = (GetYzmButtonView) view("gv_phone_yzm");
        phoneYzm.setGetYZMClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank phone number shows a tip and sends no request.
                String tel = input("et_phone_tel", "请输入手机号");
                if (tel == null) {
                    return;
                }
                SmsCallBack smsCallBack = new SmsCallBack(phoneYzm);
                // The same field and button serve three flows; phoneMode picks the SMS endpoint,
                // and any value other than login or register is treated as forgot-password.
                if (phoneMode == PHONE_LOGIN) {
                    HttpManager.phoneLoginSendSms(tel, smsCallBack);
                } else if (phoneMode == PHONE_REGISTER) {
                    HttpManager.sendSms(tel, smsCallBack);
                } else {
                    HttpManager.forgetPwdSendSmsCode(tel, smsCallBack);
                }
            }
        });
        subYzm = (GetYzmButtonView) view("gv_sub_yzm");
        subYzm.setGetYZMClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for the selected sub-account, sending the verification token
                // together with the account's slug.
                HttpManager.verifyTelGetSmsCode(accessToken, selectedUser.getSlug(), new SmsCallBack(subYzm));
            }
        });

        // Protocol mode loads one of two URLs, and the title follows the same PRIVACY test, so
        // SERVICE and any non-PRIVACY value show the user protocol.
        if (mode == MODE_PROTOCOL) {
            homePage = "wv_protocol";
            WebView webView = (WebView) view(homePage);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(protocol == UserProtocol.PRIVACY ? HttpConstants.PRIVACY_PROTOCOL_URL : HttpConstants.USER_PROTOCOL_URL);
            showPage(homePage, protocol == UserProtocol.PRIVACY ? "隐私协议" : "用户协议");
        } else if (mode == MODE_DELETE) {
            homePage = "ll_page_delete";
            ((TextView) view("tv_delete_account")).setText("当前账号：" + UserUtils.getUsername());
            showPage(homePage, "注销账号");
        } else {
            homePage = "ll_page_login";
            // 指定账号，否则上次登录的账号
            ((EditText) view("et_login_account")).setText(attachData != null ? attachData : UserUtils.getUsername());
            // Single-page login hides the row that leads to register, phone and guest flows.
            view("ll_login_ways").setVisibility(singlePage ? View.GONE : View.VISIBLE);
            showPage(homePage, "账号登录");
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only login mode reports loginFail when the user closes; delete and protocol modes just
        // dismiss.
        if (is(v, "tv_login_close")) {
            dismissAllowingStateLoss();
            if (mode == MODE_LOGIN) {
                callBack.loginFail();
            }
        } else if (is(v, "tv_login_back")) {
            showPage(homePage, "账号登录");
        } else if (is(v, "btn_login")) {
            String account = input("et_login_account", "请输入账号");
            // The password is read only after the account is non-empty, so two empty fields
            // produce a single tip.
            String pwd = account == null ? null : input("et_login_password", "请输入密码");
            if (pwd != null) {
                HttpManager.userLogin(account, pwd, new LoginCallBack(account, pwd));
            }
        } else if (is(v, "tv_to_register")) {
            showPage("ll_page_register", "注册账号");
        } else if (is(v, "tv_to_phone_login")) {
            showPhonePage(PHONE_LOGIN);
        } else if (is(v, "tv_to_forget")) {
            showPhonePage(PHONE_FORGET);
        } else if (is(v, "tv_to_phone_register")) {
            showPhonePage(PHONE_REGISTER);
        } else if (is(v, "tv_guest")) {
            guestRegister();
        } else if (is(v, "btn_register")) {
            String account = input("et_register_account", "请输入账号");
            String pwd = account == null ? null : input("et_register_password", "请输入密码");
            if (pwd != null) {
                HttpManager.userRegiest(account, pwd, new LoginCallBack(account, pwd));
            }
        } else if (is(v, "btn_phone_confirm")) {
            phoneConfirm();
        } else if (is(v, "btn_sub_verify_tel")) {
            String code = input("et_sub_code", "请输入验证码");
            if (code != null) {
                // SMS verification has no password, so an empty one is passed on and saved with
                // the account by loginDone.
                HttpManager.verifyTel(accessToken, selectedUser.getSlug(), code, new LoginCallBack(selectedUser.getUser(), ""));
            }
        } else if (is(v, "btn_sub_verify_pwd")) {
            String pwd = input("et_sub_password", "请输入密码");
            if (pwd != null) {
                HttpManager.verifyAccount(accessToken, selectedUser.getSlug(), pwd, new LoginCallBack(selectedUser.getUser(), pwd));
            }
        } else if (is(v, "btn_sub_login")) {
            // This button is visible only for authenticated accounts (see onVerify), so it logs in
            // with the token and slug alone.
            HttpManager.subAccountLogin(accessToken, selectedUser.getSlug(), new LoginCallBack(selectedUser.getUser(), ""));
        } else if (is(v, "tv_sub_ignore")) {
            // Skips the sub-accounts and completes the original login, saving the credentials that
            // were first entered.
            HttpManager.ignoreSubAccountDoLogin(accessToken, new LoginCallBack(mainAccount, mainPwd));
        } else if (is(v, "tv_sub_other")) {
            view("ll_sub_other").setVisibility(View.VISIBLE);
        } else if (is(v, "btn_sub_other_login") || is(v, "btn_sub_other_register")) {
            String account = input("et_sub_other_account", "请输入账号");
            String pwd = account == null ? null : input("et_sub_other_password", "请输入密码");
            if (pwd == null) {
                return;
            }
            if (is(v, "btn_sub_other_login")) {
                HttpManager.existAccountDoLogin(accessToken, selectedUser.getSlug(), account, pwd, new LoginCallBack(account, pwd));
            } else {
                HttpManager.accountDoLogin(accessToken, account, pwd, new LoginCallBack(account, pwd));
            }
        } else if (is(v, "btn_delete_service")) {
            // Hands the account deletion over to the engine's customer service entry, then closes.
            DordaDexEngine.getEngineInstance().startCustomService();
            dismissAllowingStateLoss();
        }
    }

    private void showPhonePage(int phoneMode) {
        this.phoneMode = phoneMode;
        // Phone login needs only the number and code, so the password field is hidden; register
        // and forgot-password both need a new password.
        view("et_phone_password").setVisibility(phoneMode == PHONE_LOGIN ? View.GONE : View.VISIBLE);
        ((TextView) view("btn_phone_confirm")).setText(PHONE_BUTTONS[phoneMode]);
        showPage("ll_page_phone", PHONE_TITLES[phoneMode]);
    }

    private void phoneConfirm() {
        final String tel = input("et_phone_tel", "请输入手机号");
        // Fields are checked in order, and the first empty one shows its tip and stops the
        // request.
        String code = tel == null ? null : input("et_phone_code", "请输入验证码");
        if (code == null) {
            return;
        }
        if (phoneMode == PHONE_LOGIN) {
            HttpManager.phoneSmsLogin(tel, code, new LoginCallBack(tel, ""));
            return;
        }
        final String pwd = input("et_phone_password", "请输入密码");
        if (pwd == null) {
            return;
        }
        if (phoneMode == PHONE_REGISTER) {
            HttpManager.userPhoneRegiest(tel, code, pwd, new LoginCallBack(tel, pwd));
        } else {
            // A reset does not log in; on success it fills the login page with the number and new
            // password and switches to it.
            HttpManager.userForgetPwd(tel, pwd, code, new JsonCallback<SimpleResponse>() {
                @Override
                public void onSuccess(Response<SimpleResponse> response) {
                    toast("密码已重置，请登录");
                    ((EditText) view("et_login_account")).setText(tel);
                    ((EditText) view("et_login_password")).setText(pwd);
                    showPage("ll_page_login", "账号登录");
                }

                @Override
                public void onError(String msg, int code) {
                    toast(msg);
                }
            });
        }
    }

    /**
     * 游客：服务器分配账号和密码，填入注册页后直接注册
     */
    private void guestRegister() {
        // Two requests in sequence: ykRegister returns generated credentials, then userRegiest
        // registers them and finishes through LoginCallBack like a normal registration.
        HttpManager.ykRegister(new JsonCallback<LzyResponse<YKRegiestResult>>() {
            @Override
            public void onSuccess(Response<LzyResponse<YKRegiestResult>> response) {
                YKRegiestResult result = response.body().data;
                ((EditText) view("et_register_account")).setText(result.getAccount());
                ((EditText) view("et_register_password")).setText(result.getPassword());
                // The register page now shows the assigned account and password while the second
                // request runs.
                showPage("ll_page_register", "快速游戏");
                HttpManager.userRegiest(result.getAccount(), result.getPassword(),
                        new LoginCallBack(result.getAccount(), result.getPassword()));
            }

            @Override
            public void onError(String msg, int code) {
                toast(msg);
            }
        });
    }

    private void showSubAccounts(List<VerifyingLoginResult.UsersBean> users) {
        // A new adapter is built each time, so the list starts over; it reports the bound
        // selection through onVerify and removals through onRemove.
        subAccountAdapter = new SubAccountAdapter(getActivity(), users, this);
        subAccountAdapter.setRemoveListener(this);
        ((ListView) view("lv_sub_account")).setAdapter(subAccountAdapter);
    }

    /**
     * 列表选中一个账号（每次绑定都会回调，只改界面）
     */
    @Override
    public void onVerify(VerifyingLoginResult.UsersBean usersBean) {
        selectedUser = usersBean;
        // Unauthenticated accounts show the code/password verification section, and authenticated
        // ones show the direct login button; exactly one of the two is visible.
        view("ll_sub_verifying").setVisibility(usersBean.isAuthenticated() ? View.GONE : View.VISIBLE);
        view("btn_sub_login").setVisibility(usersBean.isAuthenticated() ? View.VISIBLE : View.GONE);
    }

    /**
     * “不是我的账号”：确认后从服务器和列表中移除
     */
    @Override
    public void onRemove(final VerifyingLoginResult.UsersBean usersBean) {
        RemoveAccountConfirmDialog dialog = new RemoveAccountConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(RemoveAccountConfirmDialog.USERNAME_KEY, usersBean.getUser());
        // The confirm dialog reads the account name to display from USERNAME_KEY.
        dialog.setArguments(bundle);
        dialog.setRemoveCallback(new RemoveAccountConfirmDialog.RemoveCallback() {
            @Override
            public void onRemove() {
                // The account leaves the local list only after the server confirms removal; on
                // error the list is unchanged and a toast shows.
                HttpManager.removeSubAccount(accessToken, usersBean.getSlug(), new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        List<VerifyingLoginResult.UsersBean> users = subAccountAdapter.getDatas();
                        users.remove(usersBean);
                        // When the removed account was the selected one, the adapter is rebuilt
                        // instead of refreshed, so the selection state starts over.
                        if (usersBean.isSelected) {
                            showSubAccounts(users);
                        } else {
                            subAccountAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String msg, int code) {
                        toast(msg);
                    }
                });
            }
        });
        dialog.show(getFragmentManager(), "RemoveAccountConfirmDialog");
    }

    /**
     * 登录成功：先保存登录结果和账号密码（供下次自动登录），再通知宿主
     */
    private void loginDone(LoginResultBean bean, String account, String pwd) {
        UserUtils.saveLoginResult(bean);
        UserUtils.saveUserInfo(account, pwd);
        // The uid and token are read back from what was just saved, so both saves must come before
        // this call.
        callBack.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
        IdentifyConfigUtils.identifyFromLogin(bean);
        // Only a result with is_new set triggers the channel register event.
        if (bean.is_new) {
            ChannelHelper.getInstance().onRegisterEvent();
        }
        // Dismissing runs onDismiss, so the host listener is told only after callBack has been
        // notified.
        dismissAllowingStateLoss();
    }

    private void showPage(String page, String title) {
        // Every page is set explicitly, so the last call alone decides what shows.
        for (String id : PAGES) {
            view(id).setVisibility(id.equals(page) ? View.VISIBLE : View.GONE);
        }
        ((TextView) view("tv_login_title")).setText(title);
        // INVISIBLE rather than GONE keeps the arrow's space on the home page, so the title does
        // not shift between pages.
        view("tv_login_back").setVisibility(page.equals(homePage) ? View.INVISIBLE : View.VISIBLE);
    }

    private View view(String id) {
        // Resolves the id name to a resource id at runtime and searches rootView, so it works only
        // after onCreateView.
        return rootView.findViewById(CommonUtils.getWidgetRes(id));
    }

    private static boolean is(View v, String id) {
        // Compares by the resource id resolved from the name, the same lookup view uses.
        return v.getId() == CommonUtils.getWidgetRes(id);
    }

    /**
     * 输入框内容；为空时提示 emptyTip 并返回 null
     */
    private String input(String id, String emptyTip) {
        // Trimmed, so input made only of spaces counts as empty.
        String text = ((EditText) view(id)).getText().toString().trim();
        if (text.isEmpty()) {
            toast(emptyTip);
            return null;
        }
        return text;
    }

    private static void toast(String msg) {
        // Uses the application context from the engine, so it also works from the static
        // SmsCallBack and after the fragment is gone.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), msg);
    }

    @Override
    public void onDestroyView() {
        // Stops both code-button countdowns together with the view.
        phoneYzm.stopCountDown();
        subYzm.stopCountDown();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path, including loginDone, the close button and the
        // delete-service button.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * 各登录接口共用：成功即登录完成；需验证子账号时进入子账号页；登录受限时显示提示
     */
    private class LoginCallBack extends JsonCallback<LzyResponse<LoginResultBean>> {
        /**
         * Saved on success, and kept as the main credentials if the server asks for sub-account
         * verification.
         */
        private final String account;
        private final String pwd;

        LoginCallBack(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

        @Override
        public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
            loginDone(response.body().data, account, pwd);
        }

        @Override
        public void onLoginException(VerifyingLoginResult verifyingLoginResult) {
            // Keeps the token and the triggering credentials for later sub-page requests,
            // collapses the other-account form and lists the linked users.
            accessToken = verifyingLoginResult.getAccess_token();
            mainAccount = account;
            mainPwd = pwd;
            view("ll_sub_other").setVisibility(View.GONE);
            showPage("ll_page_sub", "账号验证");
            showSubAccounts(verifyingLoginResult.getUsers());
        }

        @Override
        public void onLoginFailedException(LoginFailedResult loginFailedResult) {
            ((TextView) view("tv_login_tips")).setText(loginFailedResult.getTips());
            showPage("ll_page_tips", "登录提示");
        }

        @Override
        public void onError(String msg, int code) {
            toast(msg);
        }
    }

    /**
     * 验证码发送成功后开始倒计时
     */
    private static class SmsCallBack extends JsonCallback<SimpleResponse> {
        /**
         * Each callback holds the button that asked for the code, so the phone-page and sub-page
         * countdowns stay separate.
         */
        private final GetYzmButtonView yzmButton;

        SmsCallBack(GetYzmButtonView yzmButton) {
            this.yzmButton = yzmButton;
        }

        @Override
        public void onSuccess(Response<SimpleResponse> response) {
            // The countdown starts only after the server accepts; on error the button is left as
            // it was.
            yzmButton.startCountdown();
            toast("验证码已发送");
        }

        @Override
        public void onError(String msg, int code) {
            toast(msg);
        }
    }
}
