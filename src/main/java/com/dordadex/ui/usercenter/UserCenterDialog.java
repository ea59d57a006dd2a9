/*
 * Hosts the user-center screens in a frameless, non-cancelable dialog whose first page is chosen
 * by a loader string from the fragment arguments. onCreateView builds a pager and hands it,
 * together with a UserCenterOperate built from this dialog, to UserCenterUiOperate, which loads
 * the steps and moves between them. The UserCenterCallBack methods handle the outcomes: start
 * methods open further steps, and the loading methods toggle the loading, failure and empty
 * panels. The request-result methods show toasts, and the update, bind-phone, modify-phone, logout
 * and password successes also close the dialog and finish the host activity. Arguments must be set
 * before onCreate, and onCreateView must run before any callback that touches the views or the two
 * operate objects.
 */
package com.dordadex.ui.usercenter;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordadex.engine.LogoutCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.callback.ReloadCallback;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *@类的用途 登录后的dialog
 */
public class UserCenterDialog extends BaseDialogFragment implements UserCenterCallBack{


    /**
     * initViewPager creates both operate objects, so they are null until onCreateView has run. The
     * dialog calls userCenterUiOperate for step changes and userCenterOperate only for the logout
     * request.
     */
    private UserCenterUiOperate userCenterUiOperate;
    private LogoutCallBack logoutCallBack;
    private UserCenterOperate userCenterOperate;
    private String mLoader;//启动加载器
    private LinearLayout fl_dialog_usercenter_loading;//加载视图
    private ImageView iv_dialog_usercenter_loading;//加载视图
    private LinearLayout ll_dialog_user_center_fail;
    private LinearLayout ll_dialog_user_center_empty;
    private Button btn_dialog_user_center_reload;
    /**
     * Callers put one of the LOAD_ values below under this key, and initViewPager matches it to
     * choose the first steps.
     */
    public static final String KEY_LOAD="load";//启动参数的key
    public static final String LOAD_USER_CENTER="user_center";//用户中心加载器
    public static final String LOAD_GIFT_PACKAGE="gift_package";//礼包列表加载器
    public static final String LOAD_MODIFY_PWD="modify_pwd";//修改密码加载器
    public static final String LOAD_BIND_PHONE="bind_phone";//绑定手机加载器
    public static final String LOAD_MODIFY_PHONE="modify_phone";//更换手机加载器
    public static final String LOAD_IDENTIFY="modify_identify";//实名认证加载器




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);
        // getArguments() must be non-null here. A missing key falls back to the user-center page,
        // while an unknown value matches no case in initViewPager and loads nothing.
        mLoader=getArguments().getString(KEY_LOAD,LOAD_USER_CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the size is set here; this dialog does not hide the navigation bar as the other two
        // dialogs do.
        if (getDialog().getWindow() != null && getActivity() != null) {
            getDialog().getWindow().setLayout(
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_usercenter"), container);
        ViewPager viewPager = view.findViewById(CommonUtils.getWidgetRes("vp_dialog_usercenter_content"));
        fl_dialog_usercenter_loading = view.findViewById(CommonUtils.getWidgetRes("fl_dialog_usercenter_loading"));
        iv_dialog_usercenter_loading = view.findViewById(CommonUtils.getWidgetRes("iv_dialog_usercenter_loading"));


        ll_dialog_user_center_fail = view.findViewById(CommonUtils.getWidgetRes("ll_dialog_user_center_fail"));
        ll_dialog_user_center_empty = view.findViewById(CommonUtils.getWidgetRes("ll_dialog_user_center_empty"));
        btn_dialog_user_center_reload = view.findViewById(CommonUtils.getWidgetRes("btn_dialog_user_center_reload"));
        // The animation is loaded once per view creation and reused by every startLoad; the linear
        // interpolator keeps its rate constant.
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));
        animation.setInterpolator(new LinearInterpolator());
        initViewPager(viewPager);

        return view;
    }

    private void initViewPager(ViewPager viewPager) {
        // The page list starts empty, so any pages come only from what userCenterUiOperate later
        // does with the adapter and pager it receives.
        List<View> listViews = new ArrayList<View>();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        CommonViewPagerAdapter pagerAdapter = new CommonViewPagerAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);

        // userCenterOperate must exist before this line, because it is passed into
        // UserCenterUiOperate.
        userCenterOperate = new UserCenterOperate(this);
        userCenterUiOperate = new UserCenterUiOperate(inflater, pagerAdapter, viewPager, userCenterOperate);
        // The switch has no default case, so an unrecognised loader leaves the pager empty.
        switch (mLoader){
            case LOAD_USER_CENTER://用户中心界面加载
                userCenterUiOperate.loadCenterFirstSteps();
                break;
            case LOAD_GIFT_PACKAGE://礼包界面加载
                userCenterUiOperate.loadGiftPackageSteps();
                break;
            case LOAD_BIND_PHONE:// 绑定手机
                userCenterUiOperate.loadBindUserPhoneSteps();
                break;
            case LOAD_MODIFY_PHONE:// 修改手机
                userCenterUiOperate.loadBindNewPhoneSteps();
                break;
            case LOAD_MODIFY_PWD:// 修改密码
                userCenterUiOperate.loadModifPwdSteps();
                break;
            case LOAD_IDENTIFY://实名认证
                userCenterUiOperate.loadRealNameCertify();
                break;
        }


    }


    public void show(FragmentManager fragmentManager, LogoutCallBack logoutCallBack){
        // show only schedules the transaction, so logoutCallBack is set before the dialog's
        // lifecycle methods run.
        show(fragmentManager, "UserCenterDialog");
        this.logoutCallBack = logoutCallBack;
    }


    @Override
    public void closeDialog() {
        // Dismissing alone would leave the host activity open. The isFinishing check keeps finish
        // from being called a second time, for example when closeDialog runs twice.
        dismissAllowingStateLoss();
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void backpressDialog() {
        // A back press steps back within the pager flow instead of closing the dialog.
        userCenterUiOperate.backLast();
    }



    /**
     *  加载视图
     * */
    private Animation animation;
    @Override
    public void startLoad() {
        // Empty or failure panels left by an earlier load are cleared first, so only the loading
        // view shows.
        ll_dialog_user_center_empty.setVisibility(View.GONE);
        ll_dialog_user_center_fail.setVisibility(View.GONE);
        fl_dialog_usercenter_loading.setVisibility(View.VISIBLE);
        iv_dialog_usercenter_loading.startAnimation(animation);
    }

    @Override
    public void reload(final ReloadCallback reloadCallback) {
        ll_dialog_user_center_fail.setVisibility(View.VISIBLE);
        // Each call replaces the button's listener, so only the latest ReloadCallback runs. The
        // failure panel stays visible until the next startLoad hides it.
        btn_dialog_user_center_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadCallback.reload();
            }
        });
    }

    @Override
    public void endLoad() {
        // This leaves the failure and empty panels untouched, so reload or showEmptyView can be
        // called before or after it.
        fl_dialog_usercenter_loading.setVisibility(View.GONE);
        iv_dialog_usercenter_loading.clearAnimation();
    }

    @Override
    public void showEmptyView(String promptMess) {
        // The message goes into the panel's text child; only startLoad hides the panel again.
        ll_dialog_user_center_empty.setVisibility(View.VISIBLE);
        ((TextView)ll_dialog_user_center_empty.findViewById(CommonUtils.getWidgetRes("ll_dialog_user_center_empty_text"))).setText(promptMess);
    }

    /**
     *  用户中心回调方法
     * */
    @Override
    public void startModifPwd() {
        // The start methods call the same step loaders that initViewPager uses for the matching
        // loaders.
        userCenterUiOperate.loadModifPwdSteps();
    }

    @Override
    public void startBindUserPhone() {
        userCenterUiOperate.loadBindUserPhoneSteps();

    }

    @Override
    public void startBindNewPhone() {
        userCenterUiOperate.loadBindNewPhoneSteps();

    }

    @Override
    public void startLogout() {
        userCenterUiOperate.loadLogoutSteps();

    }

    @Override
    public void changeUser() {
        // This sends the logout request at once, whereas startLogout first loads the logout steps
        // into the pager.
        userCenterOperate.logoutRequest();
    }

    @Override
    public void updateAccountSendSmsSuccess(String sucMess) {
        // Toasts use the engine's application context, so a message still shows after closeDialog
        // finishes the activity, as in the success handlers that toast and then close.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
    }
    @Override
    public void updateAccountSendSmsFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);
    }

    @Override
    public void updateAccountRequestFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);

    }

    @Override
    public void updateAccountRequestSuccess(String sucMess) {
        // The server message is ignored in favour of a fixed text; modifPwdRequestSuccess does the
        // same.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), "账号升级成功,下次用新账号登录吧");
        closeDialog();
    }


    @Override
    public void bindPhoneGetSmsFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);

    }

    @Override
    public void bindPhoneGetSmsSuccess(String sucMess) {
     CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
    }

    @Override
    public void bindPhoneRequestFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);
    }

    @Override
    public void bindPhoneRequestSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
        closeDialog();
    }

    @Override
    public void modifyPhoneGetOldPhoneSmsFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);

    }

    @Override
    public void modifyPhoneGetOldPhoneSmsSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
    }

    @Override
    public void modifyPhoneGetNewPhoneSmsFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);

    }

    @Override
    public void modifyPhoneGetNewPhoneSmsSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
    }


    @Override
    public void modifyPhoneRequestFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);
    }

    @Override
    public void modifyPhoneRequestSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
        closeDialog();
    }

    @Override
    public void logOutRequestFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);
        // A failed logout request still calls UserUtils.logout, with false, and leaves the dialog
        // open. The success path passes true and then closes the dialog.
        UserUtils.logout(false);

    }

    @Override
    public void logOutRequestSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), sucMess);
        UserUtils.logout(true);
        closeDialog();
    }

    @Override
    public void modifPwdRequestFail(String failMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), failMess);
    }

    @Override
    public void modifPwdRequestSuccess(String sucMess) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), "修改密码成功,下次用密码登录吧");
        closeDialog();
    }

    @Override
    public void startRealName() {
        // This uses the same step loader as the LOAD_IDENTIFY case in initViewPager.
        userCenterUiOperate.loadRealNameCertify();
    }
}
