/*
 * Implemented by the user-center dialog's host. UserCenterOperate calls the loading, reload,
 * empty-view and request-result methods, passing each result the server's or the request's
 * message. UserCenterUiOperate calls the page-opening methods, changeUser and closeDialog.
 */
package com.dordadex.ui.usercenter;

import com.dordadex.http.callback.ReloadCallback;

/**
 * 用户中心回调: the dialog's frame, its page navigation and the result of each request.
 */
public interface UserCenterCallBack {

    void closeDialog();

    void backpressDialog();

    void startLoad();

    /**
     * The given callback repeats the failed request; the gift list passes one that asks for the
     * list again.
     */
    void reload(ReloadCallback reloadCallback);

    void endLoad();

    void showEmptyView(String promptMess);

    void startModifPwd();

    void startBindUserPhone();

    void startBindNewPhone();

    void startLogout();

    void startRealName();

    /**
     * Called by the confirm button of the logout page.
     */
    void changeUser();

    void updateAccountSendSmsSuccess(String sucMess);

    /**
     * Called when an account-upgrade SMS send fails, with the failure message.
     */
    void updateAccountSendSmsFail(String failMess);

    void updateAccountRequestSuccess(String sucMess);

    void updateAccountRequestFail(String failMess);

    void bindPhoneGetSmsSuccess(String sucMess);

    void bindPhoneGetSmsFail(String failMess);

    void bindPhoneRequestSuccess(String sucMess);

    void bindPhoneRequestFail(String failMess);

    void modifyPhoneGetOldPhoneSmsSuccess(String sucMess);

    void modifyPhoneGetOldPhoneSmsFail(String failMess);

    void modifyPhoneGetNewPhoneSmsSuccess(String sucMess);

    void modifyPhoneGetNewPhoneSmsFail(String failMess);

    void modifyPhoneRequestSuccess(String sucMess);

    void modifyPhoneRequestFail(String failMess);

    void logOutRequestSuccess(String sucMess);

    void logOutRequestFail(String failMess);

    void modifPwdRequestSuccess(String sucMess);

    void modifPwdRequestFail(String failMess);
}
