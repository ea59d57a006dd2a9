/*
 * Builds the user center's pages and turns their input into UserCenterOperate requests. addPage
 * inflates a layout, sets its title and back button, hides the current top page and pushes the new
 * page onto the adapter; backLast undoes those steps. Form buttons read their fields through
 * texts, which toasts the tip of the first empty field and stops the request. All home-page
 * entries come to onClick. For most of them onClick asks the callback host to open the page, but
 * it opens the account-upgrade page and the customer-service dialog directly.
 */
package com.dordadex.ui.usercenter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;

import java.util.List;

/**
 * 用户中心的页面: a stack of pages in the ViewPager. Each load method pushes its page(s) and shows the
 * top one; backLast pops, and on the last page closes the dialog.
 */
public class UserCenterUiOperate implements View.OnClickListener {

    /**
     * Selects which SMS request the code button of a phone page sends; addPhonePage makes the
     * choice.
     */
    private static final int SMS_BIND = 0;
    private static final int SMS_OLD = 1;
    private static final int SMS_NEW = 2;
    private static final int SMS_UPGRADE = 3;

    private final LayoutInflater inflater;
    private final CommonViewPagerAdapter adapter;
    private final ViewPager viewPager;
    private final UserCenterOperate operate;
    /**
     * Set by the answer to getBindPhone. Until that answer arrives, the phone entry opens the bind
     * page.
     */
    private boolean phoneBound;//已绑定手机时首页提供更换手机

    public UserCenterUiOperate(LayoutInflater inflater, CommonViewPagerAdapter adapter, ViewPager viewPager, UserCenterOperate operate) {
        this.inflater = inflater;
        this.adapter = adapter;
        this.viewPager = viewPager;
        this.operate = operate;
    }

    /** 首页: the account and the entries of the center. */
    public void loadCenterFirstSteps() {
        View page = addPage("usercenter_page_home", "用户中心");
        ((TextView) find(page, "tv_usercenter_account")).setText("账号：" + UserUtils.getUsername());
        final Button phone = (Button) find(page, "btn_usercenter_phone");
        // All six entries go to onClick, which tells them apart by id.
        for (String id : new String[]{"btn_usercenter_modify_pwd", "btn_usercenter_phone", "btn_usercenter_real_name",
                "btn_usercenter_upgrade", "btn_usercenter_customer_service", "btn_usercenter_logout"}) {
            find(page, id).setOnClickListener(this);
        }
        // Asked for after the page is shown. The button keeps its layout text until the answer
        // arrives, and keeps it when no phone is bound.
        operate.getBindPhone(new UserCenterOperate.DataCallBack<String>() {
            @Override
            public void onData(String tel) {
                // Both null and "" count as unbound.
                phoneBound = tel != null && !tel.isEmpty();
                if (phoneBound) {
                    phone.setText("更换手机（" + tel + "）");
                }
            }
        });
    }

    /** 礼包列表: each package can be claimed, its code then shows in its row. */
    public void loadGiftPackageSteps() {
        View page = addPage("usercenter_page_gift", "礼包");
        final ViewGroup list = (ViewGroup) find(page, "ll_usercenter_gift_list");
        operate.getGiftPackageList(new UserCenterOperate.DataCallBack<List<GiftPackageBean>>() {
            @Override
            public void onData(List<GiftPackageBean> gifts) {
                // Clears earlier rows, so data delivered again for this page shows each package
                // once.
                list.removeAllViews();
                for (final GiftPackageBean gift : gifts) {
                    View item = inflater.inflate(CommonUtils.getLayoutRes("usercenter_item_gift"), list, false);
                    ((TextView) find(item, "tv_usercenter_gift_name")).setText(gift.getName());
                    ((TextView) find(item, "tv_usercenter_gift_content")).setText(gift.getContent());
                    final TextView code = (TextView) find(item, "tv_usercenter_gift_code");
                    final View obtain = find(item, "btn_usercenter_gift_obtain");
                    obtain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each row claims its own package id, independently of the other rows.
                            operate.obtainGiftPackage(gift.getId(), new UserCenterOperate.DataCallBack<GiftPackageCode>() {
                                @Override
                                public void onData(GiftPackageCode data) {
                                    code.setText("礼包码：" + data.getCode());
                                    code.setVisibility(View.VISIBLE);
                                    // Once the code shows, the claim button goes away, so this row
                                    // cannot claim again.
                                    obtain.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    list.addView(item);
                }
            }
        });
    }

    public void loadBindUserPhoneSteps() {
        final View page = addPhonePage("绑定手机", SMS_BIND);
        find(page, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means a field was empty and its tip has already been toasted.
                String[] values = texts(page, "et_usercenter_phone", "手机号不能为空", "et_usercenter_code", "验证码不能为空");
                if (values != null) {
                    operate.userBindPhone(values[0], values[1]);
                }
            }
        });
    }

    /** 更换手机: the old phone and its code, then the new phone and its code, sent together. */
    public void loadBindNewPhoneSteps() {
        final View oldPage = addPhonePage("更换手机：验证原手机", SMS_OLD);
        Button next = (Button) find(oldPage, "btn_usercenter_confirm");
        next.setText("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept for the second page's request; the old phone's check is never sent on its
                // own.
                final String[] old = texts(oldPage, "et_usercenter_phone", "原手机号不能为空", "et_usercenter_code", "验证码不能为空");
                if (old == null) {
                    return;
                }
                // Pushed only after both old fields are filled. Each such press of 下一步 pushes
                // another new-phone page.
                final View newPage = addPhonePage("更换手机：绑定新手机", SMS_NEW);
                find(newPage, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] values = texts(newPage, "et_usercenter_phone", "新手机号不能为空", "et_usercenter_code", "验证码不能为空");
                        if (values != null) {
                            // The old pair from the first page and the new pair from this page go
                            // in one modifyPhone call, in that order.
                            operate.modifyPhone(old[0], old[1], values[0], values[1]);
                        }
                    }
                });
            }
        });
    }

    public void loadModifPwdSteps() {
        final View page = addPage("usercenter_page_pwd", "修改密码");
        find(page, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = texts(page, "et_usercenter_old_pwd", "原密码不能为空", "et_usercenter_new_pwd", "新密码不能为空",
                        "et_usercenter_confirm_pwd", "确认密码不能为空");
                if (values != null) {
                    operate.modifyPwd(values[0], values[1], values[2]);
                }
            }
        });
    }

    public void loadRealNameCertify() {
        final View page = addPage("usercenter_page_real_name", "实名认证");
        find(page, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = texts(page, "et_usercenter_real_name", "姓名不能为空", "et_usercenter_id_num", "身份证号码不能为空");
                if (values != null) {
                    operate.realNameCertify(values[0], values[1]);
                }
            }
        });
    }

    public void loadLogoutSteps() {
        View page = addPage("usercenter_page_logout", "退出登录");
        find(page, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming switches the user through the host; it does not send logoutRequest.
                operate.getCallBack().changeUser();
            }
        });
    }

    /** 账号升级: registers a phone account (phone, code, password). */
    private void loadUpdateAccountSteps() {
        // Shares the phone page layout; SMS_UPGRADE makes its code button call sendSms.
        final View page = addPhonePage("账号升级", SMS_UPGRADE);
        // This is the only page that shows the password field of the shared layout, so it is the
        // only one where texts reads three fields.
        find(page, "et_usercenter_pwd").setVisibility(View.VISIBLE);
        find(page, "btn_usercenter_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = texts(page, "et_usercenter_phone", "手机号不能为空", "et_usercenter_code", "验证码不能为空",
                        "et_usercenter_pwd", "密码不能为空");
                if (values != null) {
                    operate.userPhoneRegiest(values[0], values[1], values[2]);
                }
            }
        });
    }

    public void backLast() {
        // When only the home page is left, back closes the dialog instead of popping a page.
        if (adapter.getCount() <= 1) {
            operate.getCallBack().closeDialog();
            return;
        }
        // Example: with three pages, the third is removed. The second, hidden when the third was
        // pushed, shows again, and the pager moves to index 1.
        adapter.removeLastView();
        adapter.getView(adapter.getCount() - 1).setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up at run time, so an if chain compares them instead of a
        // switch.
        int id = v.getId();
        UserCenterCallBack callBack = operate.getCallBack();
        if (id == CommonUtils.getWidgetRes("btn_usercenter_back")) {
            backLast();
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_modify_pwd")) {
            callBack.startModifPwd();
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_phone")) {
            // Before the bound-phone answer arrives, phoneBound is false and this opens the bind
            // page.
            if (phoneBound) {
                callBack.startBindNewPhone();
            } else {
                callBack.startBindUserPhone();
            }
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_real_name")) {
            callBack.startRealName();
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_upgrade")) {
            // Pushed here directly instead of through the callback host like the other entries.
            loadUpdateAccountSteps();
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_customer_service")) {
            // This cast holds only when the inflater's context is an Activity.
            new CustomerServiceDialog().show(((Activity) inflater.getContext()).getFragmentManager());
        } else if (id == CommonUtils.getWidgetRes("btn_usercenter_logout")) {
            callBack.startLogout();
        }
    }

    /** Pushes a page with its title and back button and shows it; the pages below wait hidden. */
    private View addPage(String layout, String title) {
        // The pager is passed as parent only for layout parameters; the adapter adds the view.
        View page = inflater.inflate(CommonUtils.getLayoutRes(layout), viewPager, false);
        ((TextView) find(page, "tv_usercenter_title")).setText(title);
        find(page, "btn_usercenter_back").setOnClickListener(this);
        if (adapter.getCount() > 0) {
            // The page underneath is hidden here, and backLast shows it again.
            adapter.getView(adapter.getCount() - 1).setVisibility(View.INVISIBLE);
        }
        adapter.addView(page);
        // The new page always has the last index, so it becomes the current item.
        viewPager.setCurrentItem(adapter.getCount() - 1);
        return page;
    }

    /** A phone + SMS code page; the code button asks the request of its kind. */
    private View addPhonePage(String title, final int kind) {
        final View page = addPage("usercenter_page_phone", title);
        final GetYzmButtonView yzm = (GetYzmButtonView) find(page, "v_usercenter_yzm");
        yzm.setGetYZMClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = texts(page, "et_usercenter_phone", "手机号不能为空");
                if (values == null) {
                    return;
                }
                // Any kind other than the three checked below, SMS_UPGRADE included, calls
                // sendSms.
                if (kind == SMS_BIND) {
                    operate.userBindPhoneSms(values[0], yzm);
                } else if (kind == SMS_OLD) {
                    operate.oldPhoneSmsCode(values[0], yzm);
                } else if (kind == SMS_NEW) {
                    operate.newPhoneSmsCode(values[0], yzm);
                } else {
                    operate.sendSms(values[0], yzm);
                }
            }
        });
        return page;
    }

    /** The texts of the given fields (id, tip pairs), or null after a toast of the first empty one's tip. */
    private String[] texts(View page, String... idAndTip) {
        // Ids and tips alternate, so four strings give two values. With an odd count, the halving
        // ignores the trailing id.
        String[] values = new String[idAndTip.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((EditText) find(page, idAndTip[2 * i])).getText().toString();
            // Stops at the first empty field. Later fields are not read, and the toast names only
            // this field.
            if (values[i].isEmpty()) {
                CommonUtils.showToast(page.getContext(), idAndTip[2 * i + 1]);
                return null;
            }
        }
        return values;
    }

    private static View find(View page, String id) {
        // Widget ids are resolved by name at run time through CommonUtils.
        return page.findViewById(CommonUtils.getWidgetRes(id));
    }
}
