/*
 * Sends the user center's HTTP requests through HttpManager and OkGo, and reports each outcome to
 * the UserCenterCallBack given at construction. Requests wrapped in Loading call startLoad when
 * they start and endLoad when they finish. Call narrows Loading to SimpleResponse requests with a
 * success method and a fail method, and starts an SMS button's countdown on success. Page data
 * goes back through DataCallBack. The bind-phone gift and the bound-phone lookup use a plain
 * JsonCallback, so they show no loading view.
 */
package com.dordadex.ui.usercenter;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.callback.ReloadCallback;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;

import java.util.List;

/**
 * 用户中心的请求: each request shows the loading view while it runs and reports to its callback
 * pair with the server's message; data the pages show goes back through a DataCallBack.
 */
public class UserCenterOperate {

    /**
     * Shared by every request, and exposed to UserCenterUiOperate for navigation.
     */
    private final UserCenterCallBack callBack;

    public UserCenterOperate(UserCenterCallBack callBack) {
        this.callBack = callBack;
    }

    public UserCenterCallBack getCallBack() {
        return callBack;
    }

    public void userBindPhoneSms(String tel, final GetYzmButtonView yzm) {
        // The countdown starts only when the server accepted the send, so a failed send leaves the
        // button usable.
        HttpManager.userBindPhoneSms(tel, new Call(yzm) {
            void success(String m) { callBack.bindPhoneGetSmsSuccess(m); }
            void fail(String m) { callBack.bindPhoneGetSmsFail(m); }
        });
    }

    public void userBindPhone(String tel, String code) {
        // A null button, because this request has no countdown to start.
        HttpManager.userBindPhone(tel, code, new Call(null) {
            void success(String m) {
                callBack.bindPhoneRequestSuccess(m);
                // The gift request follows only a successful bind, and its result arrives as a
                // toast.
                obtainBindPhoneGiftPackage();
            }
            void fail(String m) { callBack.bindPhoneRequestFail(m); }
        });
    }

    public void oldPhoneSmsCode(String tel, GetYzmButtonView yzm) {
        HttpManager.oldPhoneSmsCode(tel, new Call(yzm) {
            void success(String m) { callBack.modifyPhoneGetOldPhoneSmsSuccess(m); }
            void fail(String m) { callBack.modifyPhoneGetOldPhoneSmsFail(m); }
        });
    }

    public void newPhoneSmsCode(String tel, GetYzmButtonView yzm) {
        HttpManager.newPhoneSmsCode(tel, new Call(yzm) {
            void success(String m) { callBack.modifyPhoneGetNewPhoneSmsSuccess(m); }
            void fail(String m) { callBack.modifyPhoneGetNewPhoneSmsFail(m); }
        });
    }

    public void modifyPhone(String oldTel, String oldCode, String newTel, String newCode) {
        // The old phone and the new phone, each with its code, go in one request.
        HttpManager.modifyPhone(oldTel, oldCode, newTel, newCode, new Call(null) {
            void success(String m) { callBack.modifyPhoneRequestSuccess(m); }
            void fail(String m) { callBack.modifyPhoneRequestFail(m); }
        });
    }

    public void modifyPwd(String oldPwd, String newPwd, String confirmPwd) {
        HttpManager.modifyPwd(oldPwd, newPwd, confirmPwd, new Call(null) {
            void success(String m) { callBack.modifPwdRequestSuccess(m); }
            void fail(String m) { callBack.modifPwdRequestFail(m); }
        });
    }

    public void logoutRequest() {
        HttpManager.logout(new Call(null) {
            void success(String m) { callBack.logOutRequestSuccess(m); }
            void fail(String m) { callBack.logOutRequestFail(m); }
        });
    }

    /** 账号升级: the code for registering a phone account. */
    public void sendSms(String tel, GetYzmButtonView yzm) {
        HttpManager.sendSms(tel, new Call(yzm) {
            void success(String m) { callBack.updateAccountSendSmsSuccess(m); }
            void fail(String m) { callBack.updateAccountSendSmsFail(m); }
        });
    }

    /** The new account is for the next login: the current session keeps its auth. */
    public void userPhoneRegiest(String tel, String code, String pwd) {
        // Read before the request, while it still holds the current session's auth.
        final String auth = UserUtils.getAuth();
        HttpManager.userPhoneRegiest(tel, code, pwd, new Loading<LzyResponse<LoginResultBean>>() {
            @Override
            public LzyResponse<LoginResultBean> convertResponse(okhttp3.Response response) throws Throwable {
                try {
                    return super.convertResponse(response);
                } finally {
                    // In a finally block, so the saved auth is put back whether converting the
                    // response succeeds or throws, replacing whatever the conversion stored.
                    UserUtils.saveAuth(auth);
                }
            }

            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                // The page gets only the server's message; this code keeps no login result from
                // the new account.
                callBack.updateAccountRequestSuccess(response.body().message);
            }

            @Override
            public void onError(String msg, int code) {
                callBack.updateAccountRequestFail(msg);
            }
        });
    }

    public void realNameCertify(String name, String idCode) {
        HttpManager.realNameCertify(name, idCode, new Call(null) {
            void success(String m) {
                // marked verified as IdentifyDialog does
                UserUtils.setVerifyState(true);
                // The stored login result is updated as well, so later reads of it see the account
                // as authenticated.
                LoginResultBean bean = UserUtils.getLoginResult();
                bean.setIs_authenticated(true);
                UserUtils.saveLoginResult(bean);
                toast("实名成功");
                // Success closes the whole dialog rather than going back a page. A failure only
                // toasts and leaves the form open.
                callBack.closeDialog();
            }
            void fail(String m) { toast(m); }
        });
    }

    /** The list goes to the page; an empty one shows the empty view, a failure the reload view. */
    public void getGiftPackageList(final DataCallBack<List<GiftPackageBean>> dataCallBack) {
        HttpManager.getGiftPackageList(new Loading<LzyResponse<List<GiftPackageBean>>>() {
            @Override
            public void onSuccess(Response<LzyResponse<List<GiftPackageBean>>> response) {
                List<GiftPackageBean> list = response.body().data;
                // A null list and an empty list both show the empty view, so the page's callback
                // only ever receives a non-empty list.
                if (list == null || list.isEmpty()) {
                    callBack.showEmptyView("暂无礼包");
                } else {
                    dataCallBack.onData(list);
                }
            }

            @Override
            public void onError(String msg, int code) {
                // The retry calls this method again with the same page callback, so a retried
                // success still fills the same page.
                callBack.reload(new ReloadCallback() {
                    @Override
                    public void reload() {
                        getGiftPackageList(dataCallBack);
                    }
                });
            }
        });
    }

    public void obtainGiftPackage(int id, final DataCallBack<GiftPackageCode> dataCallBack) {
        HttpManager.obtainGiftPackage(id, new Loading<LzyResponse<GiftPackageCode>>() {
            @Override
            public void onSuccess(Response<LzyResponse<GiftPackageCode>> response) {
                // The claimed code goes straight to the row. An error only toasts and leaves the
                // row's claim button in place.
                dataCallBack.onData(response.body().data);
            }

            @Override
            public void onError(String msg, int code) {
                toast(msg);
            }
        });
    }

    /** 绑定手机礼包: asked for once a phone is bound; no gift is no news. */
    public void obtainBindPhoneGiftPackage() {
        // A plain JsonCallback: it shows no loading view and overrides no error handler here.
        HttpManager.obtainBindPhoneGiftPackage(new JsonCallback<LzyResponse<GiftPackageCode>>() {
            @Override
            public void onSuccess(Response<LzyResponse<GiftPackageCode>> response) {
                // When there is no data there is no gift for binding, and nothing is shown.
                if (response.body().data != null) {
                    toast("绑定手机礼包码：" + response.body().data.getCode());
                }
            }
        });
    }

    /** The phone bound to the account ("" when none), for the home page. */
    public void getBindPhone(final DataCallBack<String> dataCallBack) {
        // A direct GET without Loading, so no loading view covers the home page while the request
        // runs.
        OkGo.<LzyResponse<String>>get(HttpConstants.USER_HASBIND_PHONE).execute(new JsonCallback<LzyResponse<String>>() {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                dataCallBack.onData(response.body().data);
            }
        });
    }

    private static void toast(String msg) {
        // Uses the engine's application context, so the toast needs no Activity.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), msg);
    }

    public interface DataCallBack<T> {
        void onData(T data);
    }

    /** A request of the center: the loading view shows while it runs. */
    private abstract class Loading<T> extends JsonCallback<T> {
        Loading() {
        }

        /**
         * Used by Call so that the body is parsed into the given class.
         */
        Loading(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onStart(Request<T, ? extends Request> request) {
            super.onStart(request);
            callBack.startLoad();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            callBack.endLoad();
        }
    }

    /** A SimpleResponse request of the center; a sent SMS code starts the button's countdown. */
    private abstract class Call extends Loading<SimpleResponse> {
        private final GetYzmButtonView yzm;

        Call(GetYzmButtonView yzm) {
            super(SimpleResponse.class);
            this.yzm = yzm;
        }

        /**
         * Each request fills these two methods with its matching pair of UserCenterCallBack
         * methods.
         */
        abstract void success(String msg);

        abstract void fail(String msg);

        @Override
        public void onSuccess(Response<SimpleResponse> response) {
            if (yzm != null) {
                yzm.startCountdown();
            }
            // The success message is the message field of the response body.
            success(response.body().message);
        }

        @Override
        public void onError(String msg, int code) {
            // Only the message reaches fail; the error code is dropped.
            fail(msg);
        }
    }
}
