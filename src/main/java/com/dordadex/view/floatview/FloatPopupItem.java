/*
 * A transparent, 260 dp wide popup holding a floating menu with account, switch-account, gift
 * package, announcement and customer entries plus an optional scrolling line of dynamic titles.
 * Each menu entry carries a string tag, and every entry click goes through onClick to a single
 * OnItemClickListener as that tag. setMenuIcon loads the gift package and announcement labels and
 * icons from the initialization data on a background thread, waiting for initialization before
 * posting view updates to the main thread. setDynamicContent fills or hides the marquee and
 * forwards title taps by index to the DynamicContentClickListener.
 */
package com.dordadex.view.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.bean.Initialization;
import com.dordadex.http.update.bean.DynamicContent;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DensityUtil;
import com.dordadex.view.MarqueeTextView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FloatPopupItem extends PopupWindow implements View.OnClickListener {
    private View floatMenu;
    private TextView tvNickname;
    private OnItemClickListener onItemClickListener;

    private ImageView accountIv;
    private ImageView giftPackageIv;
    private ImageView announcementIv;
    private ImageView customerIv;
    private TextView giftPackageTv;
    private TextView announcementTv;
    private LinearLayout dynamicContentLl;
    private FrameLayout dynamicContentFl;
    private MarqueeTextView dynamicContentTv;
    private DynamicContentClickListener dynamicContentClickListener;

    /**
     * Cached thread pool used only by setMenuIcon; a thread is created when none is idle.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Set after a background run that found initialization data, even with an empty menu list, so
     * later setMenuIcon calls skip the load; a run that found none leaves it false and allows a
     * retry.
     */
    private boolean isIconSet;

    /**
     * Bound to the main looper so the worker thread hands all view updates to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The tag strings equal the widget id names, so onItemClick receives for example
     * "ll_float_menu_account" when the account row is tapped.
     */
    public static final String GIFT_PACKAGE = "ll_float_menu_gift_package";
    public static final String ACCOUNT = "ll_float_menu_account";
    public static final String ANNOUNCEMENT = "ll_float_menu_announcement";
    public static final String CUSTOMER = "ll_float_menu_customer";
    public static final String SWITCH_ACCOUNT = "tv_float_menu_switch_account";
    public static final String NICKNAME = "tv_float_menu_nickname";
    public static final String DYNAMIC_CONTENT = "fl_dynamic_content";
    public static final String DYNAMIC_CONTENT_OBJ = "dynamic_content_obj";

    private int dynamicIndex;
    private int menuWidth;

    public FloatPopupItem(Context context) {
        floatMenu = View.inflate(context, CommonUtils.getLayoutRes("layout_float_menu"), null);
        tvNickname = floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_nickname"));
        TextView tvSwitchAccount = floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_switch_account"));
        View llAccount = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_account"));
        View llGiftPackage = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_gift_package"));
        View llAnnouncement = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_announcement"));
        View llCustomer = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_customer"));

        accountIv = floatMenu.findViewById(CommonUtils.getWidgetRes("iv_float_menu_account"));
        giftPackageIv = floatMenu.findViewById(CommonUtils.getWidgetRes("iv_float_menu_gift_package"));
        giftPackageTv = floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_gift_package"));
        announcementIv = floatMenu.findViewById(CommonUtils.getWidgetRes("iv_float_menu_announcement"));
        announcementTv = floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_announcement"));
        customerIv = floatMenu.findViewById(CommonUtils.getWidgetRes("iv_float_menu_customer"));

        dynamicContentLl = floatMenu.findViewById(CommonUtils.getWidgetRes("dynamic_content_ll"));
        dynamicContentFl = floatMenu.findViewById(CommonUtils.getWidgetRes("dynamic_content_fl"));
        dynamicContentTv = floatMenu.findViewById(CommonUtils.getWidgetRes("dynamic_content_tv"));

        // Tags must be set before clicks arrive, since onClick casts the tag to String and passes
        // it on; the nickname view gets neither tag nor listener.
        tvSwitchAccount.setTag(SWITCH_ACCOUNT);
        llAccount.setTag(ACCOUNT);
        llGiftPackage.setTag(GIFT_PACKAGE);
        llAnnouncement.setTag(ANNOUNCEMENT);
        llCustomer.setTag(CUSTOMER);

        tvSwitchAccount.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llGiftPackage.setOnClickListener(this);
        llAnnouncement.setOnClickListener(this);
        llCustomer.setOnClickListener(this);

        setContentView(floatMenu);
        // Kept in pixels so getMenuWidth returns the same value the popup was sized with; 260 dp
        // is 520 px at density 2.
        menuWidth = DensityUtil.dip2px(context, 260);
        setWidth(menuWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);

    }

    /**
     * isFirst true with a list shows the marquee with one title per element in list order, isFirst
     * false hides it, and isFirst true with null returns without changing visibility. A list of
     * three items gives titles at positions 0 to 2, and tapping the second reports position 1.
     */
    public void setDynamicContent(boolean isFirst, List<DynamicContent> list) {
        if (isFirst) {
            if (list == null) {
                return;
            }
            String[] strs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strs[i] = list.get(i).getTitle();
            }
            dynamicContentLl.setVisibility(View.VISIBLE);
            dynamicContentTv.setTextArraysAndClickListener(strs, new MarqueeTextView.MarqueeTextViewClickListener() {
                @Override
                public void onClick(int position) {
                    // The listener is read at tap time, so setDynamicContentClickListener must
                    // have been called before the first tap or this throws NullPointerException.
                    dynamicContentClickListener.onClick(position);
                }
            });
        } else {
            dynamicContentLl.setVisibility(View.GONE);
        }
    }

    public void setMenuIcon(final Context context) {
        if (!isIconSet) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    //防止该线程运行在主界面相关线程之前，这里设置了一个等待
                    try {
                        // Blocks up to 20 seconds on the initialization control; after a timeout
                        // or interrupt the run goes on, and the null check below ends it if the
                        // data is still missing.
                        DataManager.getInstance().getInitializationCtl().await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Initialization initialization = DataManager.getInstance().initialization;
                    if (initialization == null) {
                        return;
                    }
                    if (initialization != null) {
                        final List<Initialization.HelperMenuBean> helpMenuList = initialization.getHelper_menu();
                        if (helpMenuList != null && !helpMenuList.isEmpty()) {
                            // The first helper menu entry fills the gift package slot and the
                            // second the announcement slot; further entries are ignored.
                            final Initialization.HelperMenuBean giftPackageMenu = helpMenuList.get(0);
                            final String giftPackageName = giftPackageMenu.getName();
                            // Values are captured as finals so the main-thread runnable can use
                            // them after the worker returns.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    giftPackageTv.setText(giftPackageName);
                                    String giftPackageIconUrl = giftPackageMenu.getIcon();
                                    if (giftPackageIconUrl != null) {
                                        // Glide shows the bundled icon while loading and if
                                        // loading fails; a null URL leaves the current icon in
                                        // place.
                                        Glide.with(giftPackageIv.getContext()).load(giftPackageIconUrl)
                                                .error(CommonUtils.getMipmapRes("icon_float_menu_gift_package"))
                                                .placeholder(CommonUtils.getMipmapRes("icon_float_menu_gift_package")).into
                                                (giftPackageIv);
                                    }
                                    if (helpMenuList.size() >= 2) {
                                        String announcementIconUrl = helpMenuList.get(1).getIcon();
                                        // Unlike the gift package, the announcement name is only
                                        // set when its icon URL is non-null.
                                        if (announcementIconUrl != null) {
                                            announcementTv.setText(helpMenuList.get(1).getName());
                                            Glide.with(announcementIv.getContext()).load(announcementIconUrl)
                                                    .error(CommonUtils.getMipmapRes("icon_float_menu_announcement"))
                                                    .placeholder(CommonUtils.getMipmapRes("icon_float_menu_announcement"))
                                                    .into(announcementIv);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    isIconSet = true;
                }
            });
        }
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setNickname(String nickname) {
        if (tvNickname != null) {
            tvNickname.setText(nickname);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener has a String tag, so the cast holds; with no
        // listener the click is dropped.
        String tag = (String) v.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(tag);
        }

    }

    interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public void setDynamicContentClickListener(DynamicContentClickListener dynamicContentClickListener) {
        this.dynamicContentClickListener = dynamicContentClickListener;
    }

    public View getDynamicContentFl() {
        return dynamicContentFl;
    }

    public interface DynamicContentClickListener {
        void onClick(int dynamicIndex);
    }
}
