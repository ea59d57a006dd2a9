/*
 * Runs a draggable floating ball as a PopupWindow over the host activity, kept as one lazily
 * created instance. All touches go through one interceptor: a tap on the icon opens either the
 * menu popup or an H5 assistant view added to the activity's decor view, and a drag moves the ball
 * and, on release, snaps it to the nearer side edge. A Handler message that re-posts itself every
 * 3 seconds fades the ball and slides it half off its edge whenever neither the menu nor a bubble
 * is up. The ball position and side are written to the engine on every two-argument update, so
 * show() can restore them, and the same side flag decides where the menu and bubbles appear. The
 * constructor also wires a level-up banner, a dynamic-content list with a red dot, and
 * server-configured menu links.
 */
package com.dordadex.view.floatview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.cybefen.clustersdk.SdkHelper;
import com.cybefen.clustersdk.bean.Initialization;
import com.cybefen.clustersdk.bean.LevelUpBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.Bubble;
import com.dordadex.http.update.bean.DynamicContent;
import com.dordadex.http.update.bean.Event;
import com.dordadex.task.ObtainDynamicContentApi;
import com.dordadex.task.bubble.BubbleApi;
import com.dordadex.task.levelup.LevelUpApi;
import com.dordadex.task.levelup.LevelUpDismissTimer;
import com.dordadex.task.levelup.LevelUpPopListener;
import com.dordadex.ui.menu.H5AssistantBgView;
import com.dordadex.ui.menu.H5AssistantView;
import com.dordadex.ui.menu.PageDialog;
import com.dordadex.ui.webview.WebViewStarter;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DensityUtil;
import com.dordadex.utils.HasNotchInScreen;
import com.dordadex.view.WebViewLayout;
import com.dordadex.view.scroll.UpRollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The popup window itself is a square of fullViewSize, while the icon inside it is given
 * floatBallSize as its minimum size. Positions passed to update() are the window's top-left corner
 * in screen pixels.
 */
public class FloatPopup extends PopupWindow {
    private static final String TAG = "FloatPopup";
    /**
     * Minimum icon size in dp; converted to pixels once as floatBallSize and used for centering,
     * edge snapping, half-hiding and clamping.
     */
    public static final int SIZE_DP = 50;
    /**
     * Values accepted by showWebView's orientation argument; any other value is passed through as
     * an ActivityInfo orientation constant.
     */
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 2;
    /**
     * Compared against both url_type and load_type of server menu entries: for load_type,
     * INNER_URL (2) opens a web view activity and OUTER_URL (1) opens a floating web view.
     */
    private static final int OUTER_URL = 1;
    private static final int INNER_URL = 2;

    /**
     * Side length in dp of the popup window, which holds the icon, the red dot and the level-up
     * banner.
     */
    public static final int FULL_SIZE_DP = 65;
    /**
     * Alpha and duration of the half-hidden state set by displayHalf; displayAll undoes both with
     * no animation.
     */
    private static final float ALPHA_HIDE_HALF = 0.6f;
    private static final long DURATION_HIDE_HALF = 400L;

    private static final int showH5Assistant = 1;

    private int floatBallSize;
    private int fullViewSize;

    /**
     * Raw screen coordinates of the touch event being handled; the slop test compares them with
     * lastX/lastY.
     */
    private float curX;
    private float curY;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin for both the tap test and the
     * move threshold.
     */
    private float lastX;
    private float lastY;
    /**
     * Snapped ball position set on touch; showMenu and popBubble place their popups from it.
     */
    private float showX;
    private float showY;
    /**
     * Measured once in the constructor and not refreshed on rotation; screenWidth also includes
     * the navigation bar height.
     */
    private int screenWidth;
    private int screenHeight;
    //悬浮球和菜单的间隔
    private int offsetBetweenBallAndMenu;

    /**
     * True when the ball is docked on the left edge. It picks the half-hide direction, the side
     * the menu and bubbles open on, and is saved to the engine by update(x, y).
     */
    private boolean showLeft;
    private boolean showTop;
    private View floatBallView;
    private FloatPopupItem item;
    private final ImageView iv;
    private final ImageView redDotIv;
    /**
     * Drives the fade loop with messages whose what is 0; removeMessages(0) is the only way the
     * shown code stops it.
     */
    private Handler handler;
    private Message message;
    /**
     * Cached thread pool used to wait for the platform token off the main thread; mainHandler
     * brings the result back to the UI thread.
     */
    private ExecutorService executorService;
    private Handler mainHandler;
    /**
     * Filled by the request in the constructor; stays null until that request succeeds, and
     * clickDynamicContent relies on it being set.
     */
    private List<DynamicContent> dynamicContentList;

    private Activity context;
    public H5AssistantView h5AssistantView;
    private H5AssistantBgView h5AssistantBgView;
    private boolean redDotIvNeedShow;//标识红点小图标是否要在关闭H5助手后展示
    private UpRollView upRollView;    //升级弹出上下滚动的View
    private WebViewLayout webViewLayout;

    /**
     * Server config, read from DataManager in show(); while null, taps open the plain menu and
     * menu items fall back to the built-in screens.
     */
    private Initialization initialization = null;

    /**
     * Set by popBubble and cleared by the bubble's dismiss listener; while true the fade loop
     * skips displayHalf.
     */
    private boolean isBubblePop;//是否正在弹气泡
    private BubbleView bubbleView;

    /**
     * The first call builds the instance from the activity SdkHelper returns at that moment.
     */
    public static FloatPopup getInstance() {
        return FloatPopupHolder.instance;
    }

    /**
     * Platform touch slop in pixels; movements below it on both axes count as a tap or are ignored
     * while dragging.
     */
    private int touchSlop;
    //是否显示悬浮球菜单
    private boolean menuShowing = false;

    /**
     * The single instance uses whatever activity SdkHelper returns when getInstance() first runs,
     * and keeps that activity for its whole life.
     */
    private static class FloatPopupHolder {
        private final static FloatPopup instance = new FloatPopup(SdkHelper.getInstance().getActivity());
    }

    /**
     * The context must be an Activity, since it is cast and kept as one; the constructor must run
     * on a thread with a Looper, because the fade handler is built on the current thread's looper.
     */
    private FloatPopup(Context context) {
        executorService = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
        showLeft = true;
        showTop = true;
        floatBallSize = Util.dp2px(context, SIZE_DP);
        fullViewSize = Util.dp2px(context, FULL_SIZE_DP);
        offsetBetweenBallAndMenu = DensityUtil.dip2px(context, 10);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Adds the navigation bar height, which getNavigationBarHeight returns as 0 when the real
        // and usable display sizes match.
        screenWidth = screenWidth+ getNavigationBarHeight();
        this.context = (Activity) context;
        item = new FloatPopupItem(context);
        item.setOnItemClickListener(new FloatPopupItem.OnItemClickListener() {
            @Override
            public void onItemClick(String itemId) {
                // Each menu item first reports its own click event. For the gift and announcement
                // items, a helper_menu entry with url_type OUTER_URL replaces the built-in screen.
                switch (itemId) {
                    // Clears the saved login state, logs out inside the engine and starts the
                    // login flow again, in that order.
                    case FloatPopupItem.SWITCH_ACCOUNT:
                        HttpManager.eventReport(Event.CLICK_SWITCH_ACCOUNT);
                        UserUtils.clearLoginOkState();
                        DordaDexEngine.getEngineInstance().sdkLogoutInternal();
                        DordaDexEngine.getEngineInstance().startLoginStep();
                        break;
                    case FloatPopupItem.ACCOUNT:
                        HttpManager.eventReport(Event.CLICK_MENU_BUTTON_1);
                        DordaDexEngine.getEngineInstance().startUserCenter();
                        break;
                    case FloatPopupItem.GIFT_PACKAGE:
                        HttpManager.eventReport(Event.CLICK_MENU_BUTTON_2);
                        // Uses helper_menu[0]. With url_type OUTER_URL, load_type 2 opens an
                        // activity and load_type 1 opens a floating web view and closes the menu;
                        // any other load_type opens nothing, but the return still skips the
                        // built-in gift list.
                        if (initialization != null) {
                            if (initialization.getHelper_menu().size() >= 1) {
                                Initialization.HelperMenuBean helperMenuBean = initialization.getHelper_menu().get(0);
                                if (helperMenuBean.getUrl_type() == OUTER_URL) {
                                    if (helperMenuBean.getLoad_type() == INNER_URL) {
                                        WebViewStarter.getInstance().startWebViewActivity(helperMenuBean.getUrl(),
                                                UserUtils.getUserToken(), helperMenuBean.getDisplay_type());
                                    } else if (helperMenuBean.getLoad_type() == OUTER_URL) {
                                        WebViewStarter.getInstance().startFloatWebView(helperMenuBean.getUrl(),
                                                UserUtils.getUserToken(), helperMenuBean.getDisplay_type(),
                                                helperMenuBean.getWidth(), helperMenuBean.getHeight());
                                        hideMenu();
                                        menuShowing = false;
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached when there is no config, no first entry, or the entry's url_type
                        // is not OUTER_URL.
                        DordaDexEngine.getEngineInstance().startGiftPackageList();
                        break;
                    case FloatPopupItem.ANNOUNCEMENT:
                        HttpManager.eventReport(Event.CLICK_MENU_BUTTON_3);
                        if (initialization != null) {
                            // Same rule as the gift item, but using helper_menu[1], so the list
                            // needs at least two entries.
                            if (initialization.getHelper_menu().size() >= 2) {
                                Initialization.HelperMenuBean helperMenuBean = initialization.getHelper_menu().get(1);
                                if (helperMenuBean.getUrl_type() == OUTER_URL) {
                                    if (helperMenuBean.getLoad_type() == INNER_URL) {
                                        WebViewStarter.getInstance().startWebViewActivity(helperMenuBean.getUrl(),
                                                UserUtils.getUserToken(), helperMenuBean.getDisplay_type());
                                    } else if (helperMenuBean.getLoad_type() == OUTER_URL) {
                                        WebViewStarter.getInstance().startFloatWebView(helperMenuBean.getUrl(),
                                                UserUtils.getUserToken(), helperMenuBean.getDisplay_type(),
                                                helperMenuBean.getWidth(), helperMenuBean.getHeight());
                                        hideMenu();
                                        menuShowing = false;
                                    }
                                    return;
                                }
                            }
                        }
                        DordaDexEngine.getEngineInstance().startAnnouncement();
                        break;
                    case FloatPopupItem.CUSTOMER:
                        HttpManager.eventReport(Event.CLICK_MENU_BUTTON_4);
                        DordaDexEngine.getEngineInstance().startCustomService();
                        break;
                }
            }
        });
        // Clears the ball's background when the menu closes, whatever closed it.
        item.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        item.setMenuIcon(context);
        item.setDynamicContentClickListener(new FloatPopupItem.DynamicContentClickListener() {
            @Override
            public void onClick(int position) {
                HttpManager.eventReport(Event.CLICK_DYNAMIC_CONTENT);
                clickDynamicContent(position);
            }
        });
        // Each message fades the ball if allowed, then schedules the next one 3 seconds later, so
        // one message keeps the loop running until removeMessages(0).
        handler = new Handler()  {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //判断如果不显示悬浮球菜单并且气泡没有弹出时,才 切换到半透明状态
                if (!menuShowing&&!isBubblePop) {
                    displayHalf();
                }

                message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessageDelayed(message, 3000);
            }
        };

        floatBallView = LayoutInflater.from(context).inflate(R.layout.layout_float_ball_view, null);
        iv = floatBallView.findViewById(R.id.float_ball_iv);

        redDotIv =  floatBallView.findViewById(R.id.float_ball_red_dot);

        // The red dot follows the dynamic-content API; when it reports a dismiss, every loaded
        // item is marked read so a later click does not bring the dot back.
        ObtainDynamicContentApi.getInstance().setListener(new ObtainDynamicContentApi.Listener() {
            @Override
            public void onShow() {
                redDotIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                redDotIv.setVisibility(View.GONE);
                if(dynamicContentList!=null){
                    for(DynamicContent content:dynamicContentList){
                        content.setRead(true);
                    }
                }
            }
        });



        // Fetched once per instance. A null or empty list hides the dynamic section of the menu;
        // only success is handled.
        OkGo.<LzyResponse<List<DynamicContent>>>post("https://api.sdkservice.example/sdk/v1/dynamic/message").execute(new JsonCallback<LzyResponse<List<DynamicContent>>>() {
            @Override
            public void onSuccess(Response<LzyResponse<List<DynamicContent>>> response) {
                dynamicContentList = response.body().data;
                if(dynamicContentList==null || dynamicContentList.isEmpty()){
                    item.setDynamicContent(false,null);
                }else {
                    item.setDynamicContent(true,dynamicContentList);
                }

            }
        });

        upRollView = floatBallView.findViewById(R.id.up_roll_view);
        // Two banner item views, inflated once and handed to the banner on every level-up pop.
        final List<View> rollViews = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rollViews.add(View.inflate(context, R.layout.item_level_up, null));
        }
        // Each pop scales the banner from 0 to 1 over 300 ms, rebinds the click target to this
        // level-up entry, and starts a countdown that shrinks it back and hides it.
        LevelUpApi.getInstance().setLevelUpPopListener(new LevelUpPopListener() {
            @Override
            public void pop(final LevelUpBean levelUpBean) {
                upRollView.setVisibility(View.VISIBLE);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(upRollView, "scaleX", 0.0f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(upRollView, "scaleY", 0.0f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(300);
                animatorSet.start();

                upRollView.setViews(rollViews);
                upRollView.setOnItemClickListener(new UpRollView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // A null or empty URL makes the banner click do nothing.
                        if(levelUpBean.getUrl()==null || levelUpBean.getUrl().isEmpty()){
                            return;
                        }

                        // load_type 2 opens a web view activity; every other value opens a
                        // floating web view, with the width and height passed as strings.
                        if(levelUpBean.getLoad_type()==2){
                            WebViewStarter.getInstance().startWebViewActivity(levelUpBean.getUrl(),
                                    UserUtils.getUserToken(),
                                    levelUpBean.getDisplay_type());
                        }else {
                            WebViewStarter.getInstance().startFloatWebView(levelUpBean.getUrl(),
                                    UserUtils.getUserToken(),
                                    levelUpBean.getDisplay_type(),
                                    String.valueOf(levelUpBean.getWidth()),
                                    String.valueOf(levelUpBean.getHeight()));
                        }
                    }
                });
                LevelUpDismissTimer.getInstance().startCountDown(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(upRollView, "scaleX", 1.0f, 0);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(upRollView, "scaleY", 1.0f, 0);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.setDuration(300);
                        animatorSet.start();
                        // The listener is added after start(); the end callback still fires
                        // because the 300 ms animation is not over yet. It stops the banner's
                        // flipping before hiding it.
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                upRollView.stopFlipping();
                                upRollView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                });
            }
        });

        iv.setMinimumWidth(floatBallSize);
        iv.setMinimumHeight(floatBallSize);
        setContentView(floatBallView);
        setWidth(fullViewSize);
        setHeight(fullViewSize);
        // Not focusable, so key input stays with the host activity. Outside touches plus a
        // transparent background let the interceptor receive ACTION_OUTSIDE to close the menu.
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returning true consumes every event, so views inside the popup never see touches; banner
        // clicks are therefore dispatched by hand in the ACTION_UP branch.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                curX = event.getRawX();
                curY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        //当点击触摸区域外的区域弹窗消失
                        hideMenu();
                        menuShowing = false;
                        break;
                    // Records the drag origin and shows the ball fully at once, cancelling any
                    // half-hidden offset.
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        //touch的时候才进行以下赋值
                        showY = event.getRawY() - floatBallSize / 2;
                        //先全部展示
                        displayAll();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Tap test: both distances below touchSlop. With a slop of 24 px, a finger
                        // that moves 10 px right and 5 px up is a tap; 30 px on either axis is a
                        // drag.
                        float moveX = lastX - curX;
                        float moveY = lastY - curY;
                        //内坐标
                        float x = event.getX();
                        float y = event.getY();
                        int l = iv.getLeft();
                        int t = iv.getTop();
                        int r = iv.getRight();
                        int b = iv.getBottom();

                        if (Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop) {
                            // The test uses local coordinates against the icon's bounds. A tap
                            // elsewhere inside the popup, while the level-up banner shows, counts
                            // as a tap on it and is passed to its click listener with position 0.
                            if ((l < x && x < r) && (t < y && y < b)) {
                                boolean menuShown = menuShowing;
                                if (!menuShown) {
                                    // An h5_helper with is_h5_helper equal to 1 opens the
                                    // assistant with its URL; any other case, including no config,
                                    // opens the menu.
                                    Initialization.H5Helper h5_helper;
                                    if(initialization!=null){
                                        h5_helper = initialization.getH5_helper();
                                        if(h5_helper!=null){
                                            if(h5_helper.getIs_h5_helper()==1){
                                                showH5Assistant(h5_helper.getHelper_url());
                                            }else {
                                                showMenu();
                                            }
                                        }else {
                                            showMenu();
                                        }
                                    }else {
                                        showMenu();
                                    }


                                    //悬浮球点击  ----上报
                                    if(BubbleApi.getInstance().getBubbleIsShow()){
                                        Bubble bubble = BubbleApi.getInstance().getBubble();
                                        if(bubble!=null){
                                            HttpManager.bubbleClick(bubble.getLog_slug(), HttpManager.BubbleClickType.FLOAT_BALL);
                                        }

                                    }else {
                                        HttpManager.eventReport(Event.CLICK_FLOAT_BALL);
                                    }

                                } else {
                                    hideMenu();
                                }
                                // Set from the state before the tap, so the assistant, which sets
                                // it itself on opening, is not flipped back.
                                menuShowing = !menuShown;
                            } else if (upRollView.getVisibility() == View.VISIBLE) {
                                if(upRollView.getOnItemClickListener()!=null){
                                    upRollView.getOnItemClickListener().onItemClick(0,null);
                                }
                                // Reported even when the banner has no click listener.
                                HttpManager.eventReport(Event.CLICK_LEVEL_UP);
                            }
                            return true;
                        }

                        // Snaps to the nearer edge by the release x. With screenWidth 2340 and a
                        // 150 px ball, a release at x 1500 puts the ball on the right at x 2190;
                        // at x 900 it goes to x 0. The y keeps the finger centred on the ball.
                        if (curX < screenWidth / 2) {
                            showLeft = true;
                            showX = 0f;
                            showY = event.getRawY() - floatBallSize / 2;
                        } else {
                            showLeft = false;
                            showX = screenWidth - floatBallSize;

                            showY = event.getRawY() - floatBallSize / 2;
                        }

                        update((int) showX, (int) showY);

                        // Restarts the fade loop with a longer first delay of 3.5 seconds after a
                        // drag.
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) showX;
                        message.arg2 = (int) showY;
                        handler.sendMessageDelayed(message, 3500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x1 = (int) event.getRawX();
                        int y1 = (int) event.getRawY();
                        int dx = (int) (x1 - lastX);
                        int dy = (int) (y1 - lastY);
                        // Small jitter after ACTION_DOWN neither closes the menu nor moves the
                        // ball.
                        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return true;
                        }
                        hideMenu();
                        menuShowing = false;

                        // Keeps the finger centred on the ball, clamping only vertically. With a
                        // 150 px ball and screenHeight 1080, a finger at y 40 gives y 0 and one at
                        // y 1050 gives y 930; x is not clamped.
                        if (curY < floatBallSize / 2) {
                            update((int) event.getRawX() - floatBallSize / 2, 0);
                        } else if (curY > screenHeight - floatBallSize / 2) {
                            update((int) event.getRawX() - floatBallSize / 2, screenHeight - floatBallSize);
                        } else {
                            update((int) event.getRawX() - floatBallSize / 2, (int) event.getRawY() - floatBallSize / 2);
                        }

                        break;
                }
                return true;
            }

        });
    }


    /**
     * Calling it while the window is already showing changes nothing, so config changes take
     * effect only on the next show after a dismiss.
     */
    public void show() {
        if (isShowing())
            return;
        initialization = DataManager.getInstance().initialization;
        Initialization.BallIconBean ball_icon;
        String icon;
        // A server icon is loaded through Glide, with the bundled icon as its error image; the
        // bundled icon is used directly when any link of the config chain is null.
        if (initialization != null&&(ball_icon = initialization.getBall_icon()) != null&&(icon = ball_icon.getIcon()) != null) {
            Glide.with(iv.getContext()).load(icon).error(CommonUtils.getMipmapRes("ic_floatball")).into(iv);
        } else {
            iv.setImageDrawable(CommonUtils.getMipmapRes("ic_floatball"));
        }
        final View decorView = SdkHelper.getInstance().getActivity().getWindow().getDecorView();
        // Posted to the decor view, so the window is shown once the decor view has processed its
        // queue, at the position and side last saved to the engine.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(decorView, Gravity.NO_GRAVITY, DordaDexEngine.getEngineInstance().getFloatpopShowX(),
                        DordaDexEngine.getEngineInstance().getFloatpopShowY());
                showLeft = DordaDexEngine.getEngineInstance().isShowLeft();
            }
        });
        // Starts a fresh fade loop, removing any pending message first so two loops never run at
        // once.
        handler.removeMessages(0);
        message = handler.obtainMessage();
        message.what = 0;
        message.arg1 = (int) showX;
        message.arg2 = (int) showY;
        handler.sendMessageDelayed(message, 3000);
        iv.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * position must be a valid index into dynamicContentList, which must already be loaded.
     */
    private void clickDynamicContent(int position){
        final DynamicContent dynamicContent = dynamicContentList.get(position);
        dynamicContent.setRead(true);
        boolean allRead = true;
        for(DynamicContent content:dynamicContentList){
            if(!content.isRead()){
                allRead = false;
                break;
            }
        }
        // The dot stays visible while any item is still unread.
        redDotIv.setVisibility(allRead?View.GONE:View.VISIBLE);


        executorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean platformTokenPass = false;
                try {
                    // Waits up to 20 seconds for the platform token; on timeout or interruption
                    // nothing is opened.
                    platformTokenPass = DataManager.getInstance().getPlatformTokenCtl().await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (platformTokenPass) {
                    final String token = DataManager.getInstance().platformToken.getPlatformToken();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. Load types other than 1 and 2 open nothing
                            // and leave the menu open.
                            if (dynamicContent.getLoad_type() == 2) {
                                //2：在WebView页面中打开
                                WebViewStarter.getInstance().startWebViewActivity(dynamicContent.getUrl(),token,dynamicContent.getDisplay_type());
                            } else if (dynamicContent.getLoad_type() == 1) {
                                //1：以悬浮WebView打开
                                WebViewStarter.getInstance().startFloatWebView(dynamicContent.getUrl(),token,dynamicContent.getDisplay_type(),dynamicContent.getWidth(),dynamicContent.getHeight());
                                hideMenu();
                                menuShowing = false;
                            }
                        }
                    });
                }
            }
        });

        // Reports the item as read using its id; the response is ignored.
        OkGo.<SimpleResponse>post("https://api.sdkservice.example/sdk/v1/ball/user/log/" + dynamicContent.getId()).execute(new JsonCallback<SimpleResponse>() {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {

            }
        });

    }

    /**
     * Sizes a PageDialog as percentages of the screen in the requested orientation and passes both
     * the activity's current requested orientation and the target one.
     */
    public void showWebView(final int orientation,/** 横竖方向，1：横，2：竖*/
                            final int widthPercent,/** webView宽度，占屏幕的百分比*/
                            final int heightPercent,/** webView高度，占屏幕的百分比*/
                            String webUrl) {/** webView加载的网址*/
        final Activity activity = SdkHelper.getInstance().getActivity();
        int currentOri = activity.getRequestedOrientation();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;// 屏幕宽度
        int height = dm.heightPixels;// 屏幕高度
        // For a forced orientation the long side becomes the width in landscape and the height in
        // portrait, before the orientation changes. With metrics of 1080 x 2340, landscape at 80%
        // by 90% gives a 1872 x 972 dialog.
        final int length = Math.min(width, height);
        final int orientationInt;
        if (orientation == LANDSCAPE) {
            orientationInt = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            width = Math.max(width, height);
            height = length;
        } else if (orientation == PORTRAIT) {
            orientationInt = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            height = Math.max(width, height);
            width = length;
        } else {
            // For any other value the current metric width and height are used as they are.
            orientationInt = orientation;
        }
        // Integer percentage of pixels, rounded down.
        final int dialogWidth = width * widthPercent / 100;
        final int dialogHeight = height * heightPercent / 100;
        new PageDialog().show(activity.getFragmentManager(), webUrl, dialogWidth, dialogHeight, currentOri, orientationInt);

    }

    private void toSmallIcon(int x1, int y1) {
        if (showLeft) {
            update(x1, y1, floatBallSize / 2, floatBallSize / 2);
        } else {
            update(x1 + floatBallSize / 2, y1, floatBallSize / 2, floatBallSize / 2);
        }
    }
    /**
     * Slides the popup's content view half a ball off its edge (a quarter in landscape on screens
     * with a notch) and fades it to 0.6 over 400 ms. With a 150 px ball on the left, the content
     * moves to x -75.
     */
    private void displayHalf() {
        //没有刘海屏所有旋转都一样
        if (!HasNotchInScreen.hasNotchInScreen(SdkHelper.getInstance().getActivity())) {
            // Without a notch the icon is also anchored to the bottom corner on the docked side
            // and the banner to the top corner on the other side.
            FrameLayout.LayoutParams ivLayoutParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
            FrameLayout.LayoutParams upLevelLayoutParams = (FrameLayout.LayoutParams) upRollView.getLayoutParams();
            if (showLeft) {
                ivLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                upLevelLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
                getContentView().animate().x(-floatBallSize / 2).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
            } else {
                ivLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                upLevelLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                getContentView().animate().x(floatBallSize / 2).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
            }
        }else{
            //有刘海屏
            Configuration configuration = context.getResources().getConfiguration();
            int ori = configuration.orientation;
            // With a notch and an orientation that is neither landscape nor portrait, nothing
            // changes.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                if (showLeft) {
                    getContentView().animate().x(-floatBallSize / 4).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
                } else {
                    getContentView().animate().x(floatBallSize / 4).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
                }
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                if (showLeft) {
                    getContentView().animate().x(-floatBallSize / 2).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
                } else {
                    getContentView().animate().x(floatBallSize / 2).alpha(ALPHA_HIDE_HALF).setDuration(DURATION_HIDE_HALF).start();
                }
            }
        }


    }

    /**
     * 默认展示全部
     */
    private void displayAll() {
        // Zero duration, so the ball is fully visible and back at x 0 right away.
        getContentView().animate().x(0).alpha(1).setDuration(0L).start();
    }

    /**
     * Only dismisses the menu; callers reset menuShowing themselves.
     */
    private void hideMenu() {
        if (item != null) {
            item.dismiss();
        }
    }

    /**
     * Places the menu beside the ball with a 10 dp gap: to the right when the ball is on the left,
     * otherwise to its left.
     */
    private void showMenu() {
        item.setNickname(UserUtils.getUsername());
        if (showLeft) {
            item.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    (int) (showX + floatBallSize + offsetBetweenBallAndMenu), (int) showY);
        } else {
            View rootView = context.getWindow().getDecorView();
            int x = 0;
            Configuration configuration = context.getResources().getConfiguration();
            int ori = configuration.orientation;
            // On the right side the menu is placed from the right edge. In landscape, content
            // narrower than screenWidth means a navigation bar is present, so its height is taken
            // off.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                View contentView = context.findViewById(android.R.id.content);
                int contentWidth=contentView.getWidth();
                //判断是否有虚拟按键
                if(contentWidth<screenWidth){
                    //有虚拟按键，位移的距离减去 虚拟按键的高度
                    x = screenWidth-getNavigationBarHeight();
                }else {
                    //没有虚拟按键，位移正常的距离
                    x = screenWidth;
                }

            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                // In portrait the current display width is read at call time instead of the stored
                // screenWidth.
                x = rootView.getResources().getDisplayMetrics().widthPixels;
            }
            // Right edge minus the ball, the menu and the gap. With x 2340, a 150 px ball, a 600
            // px menu and a 30 px gap the menu starts at 1560; for orientations other than
            // landscape or portrait x stays 0.
            item.showAtLocation(rootView, Gravity.NO_GRAVITY,
                    x - floatBallSize - item.getMenuWidth() - offsetBetweenBallAndMenu, (int) showY);
        }

    }


    /**
     * Does nothing when the config has no h5_helper. Setting menuShowing stops the fade timer from
     * half-hiding the ball while the assistant is open.
     */
    public void showH5Assistant(String url) {

        if(DataManager.getInstance().initialization==null
                ||DataManager.getInstance().initialization.getH5_helper()==null){
            return;
        }

        menuShowing = true;
        // Both views are created together and reused until hideH5Assistant drops the assistant
        // view for a logged-out user.
        if (h5AssistantView == null) {
            h5AssistantView = new H5AssistantView(context);
            h5AssistantBgView = new H5AssistantBgView(context);

        }
        final Activity activity = SdkHelper.getInstance().getActivity();

        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The backdrop closes the assistant on click; the listener is set again on every call.
        h5AssistantBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideH5Assistant();
            }
        });

        // Views are added and sized only when not already attached, so a second call just loads a
        // new URL. The backdrop is added first so the assistant sits above it.
        if (decorView.indexOfChild(h5AssistantView) == -1) {
            decorView.addView(h5AssistantBgView);
            decorView.addView(h5AssistantView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) h5AssistantView.getLayoutParams();

            final WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            Initialization.H5Helper h5Helper = DataManager.getInstance().initialization.getH5_helper();
            int widthPercent = h5Helper.getWidth();
            int heightPercent = h5Helper.getHeight();
            // Size is a percentage of the display. The backdrop covers the whole display.
            layoutParams.height = (int) (screenHeight * heightPercent/100f);
            layoutParams.width = (int) (screenWidth * widthPercent/100f);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;


            FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) h5AssistantBgView.getLayoutParams();
            bgLayoutParams.height = screenHeight ;
            bgLayoutParams.width = screenWidth ;
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.com_jiuzhou_h5_assistant_dialog_anim_enter);
            h5AssistantView.startAnimation(animation);

        }

        // Loads the URL on every call, whether or not the views were just attached.
        h5AssistantView.loadUrl(url);

        // Hides the ball icon and the red dot while the assistant is open; hideH5Assistant
        // restores them.
        hideFloatPopup();
        //如果显示了登录等级的View需要隐藏
        if(upRollView.getVisibility()==View.VISIBLE){
            upRollView.setVisibility(View.GONE);
        }

    }

    public void hideH5Assistant() {
        Activity activity = SdkHelper.getInstance().getActivity();
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Does nothing unless the assistant exists and its backdrop is attached, so repeated calls
        // are harmless.
        if (h5AssistantView != null && decorView.indexOfChild(h5AssistantBgView) != -1) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.com_jiuzhou_h5_assistant_dialog_anim_exit);
            h5AssistantView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the views only after the exit animation ends. The assistant view is
                    // dropped when the user is not logged in, so the next open builds it again.
                    decorView.removeView(h5AssistantView);
                    h5AssistantBgView.setOnClickListener(null);
                    decorView.removeView(h5AssistantBgView);
                    menuShowing = false;
                    if (!UserUtils.getLoginOkState()) {
                        h5AssistantView = null;
                    }

                    // Restores the ball icon and, if it was showing when hidden, the red dot.
                    showFloatPopup();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * redDotIvNeedShow records the dot state at the moment of hiding. A second call while already
     * hidden resets it to false.
     */
    private void hideFloatPopup() {
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }

        // The dot's state is saved before hiding it so showFloatPopup can bring it back.
        if (redDotIv != null && redDotIv.getVisibility()!=View.GONE) {
            redDotIvNeedShow = true;
            redDotIv.setVisibility(View.GONE);
        }else {
            redDotIvNeedShow = false;
        }
    }

    private void showFloatPopup() {
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
        // Shows the dot again only if it was visible when hideFloatPopup ran.
        if (redDotIv != null && redDotIv.getVisibility()!=View.VISIBLE && redDotIvNeedShow) {
            redDotIv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a bubble 96 dp above the stored ball y, on the side facing the screen. isBubblePop
     * blocks the half fade until the bubble is dismissed.
     */
    public void popBubble(Bubble bubble) {
        isBubblePop = true;
        // A new BubbleView is created on every call; bubbleView keeps only the latest one for
        // dismissBubble.
        bubbleView = new BubbleView(context);
        bubbleView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isBubblePop = false;
            }
        });
        bubbleView.setBubble(bubble);
        // The bubble's y is the y saved in the engine minus 96 dp, not showY.
        int bubbleOffsetY = DensityUtil.dip2px(context, 96);
        // On the left the bubble starts at the ball's horizontal centre; on the right it ends one
        // ball width before the right edge, with no gap.
        if (showLeft) {
            bubbleView.setIsRightPop(false);
            bubbleView.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    (int) (showX + floatBallSize / 2), DordaDexEngine.getEngineInstance()
                            .getFloatpopShowY() - bubbleOffsetY);
        } else {
            View rootView = context.getWindow().getDecorView();
            int x = 0;
            Configuration configuration = context.getResources().getConfiguration();
            int ori = configuration.orientation;
            // Same right-edge rule as showMenu: landscape subtracts the navigation bar when the
            // content is narrower than screenWidth, portrait reads the current display width, and
            // other orientations use 0.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                View contentView = context.findViewById(android.R.id.content);
                int contentWidth=contentView.getWidth();
                //判断是否有虚拟按键
                if(contentWidth<screenWidth){
                    //有虚拟按键，位移的距离减去 虚拟按键的高度
                    x = screenWidth-getNavigationBarHeight();
                }else {
                    //没有虚拟按键，位移正常的距离
                    x = screenWidth;
                }

            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                x = rootView.getResources().getDisplayMetrics().widthPixels;
            }
            bubbleView.setIsRightPop(true);
            bubbleView.showAtLocation(rootView, Gravity.NO_GRAVITY,
                    x - floatBallSize - bubbleView.getWidth(),
                    DordaDexEngine.getEngineInstance().getFloatpopShowY() - bubbleOffsetY);
        }
    }

    /**
     * Dismissing the bubble triggers its listener, which clears isBubblePop and lets the fade loop
     * run again.
     */
    public void dismissBubble() {
        if (bubbleView != null) {
            bubbleView.dismiss();
        }
    }




    /**
     * Saves the position and the current showLeft to the engine before moving, so show() can
     * restore them; during a drag the side saved is the one from before the drag.
     */
    @Override
    public void update(int x, int y) {
        DordaDexEngine.getEngineInstance().setFloatpopShowX(x);
        DordaDexEngine.getEngineInstance().setFloatpopShowY(y);
        DordaDexEngine.getEngineInstance().setShowLeft(showLeft);

        // Also resets the window to its full square size.
        update(x, y, fullViewSize, fullViewSize);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }

    /**
     * Closes the menu, stops the fade loop and dismisses the window; the instance stays alive, and
     * show() starts the loop again.
     */
    public void release() {
        hideMenu();
        menuShowing = false;
        handler.removeMessages(0);
        message = null;
        dismiss();
    }

    /**
     * Compares the real display size with the usable one; any difference on either axis counts as
     * a navigation bar. Below API 17 the real metrics stay zero, so this returns false.
     */
    public static boolean checkHasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        //旧版本没有这个API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Returns 0 when checkHasNavigationBar finds no bar; otherwise reads the system
     * navigation_bar_height dimension of the current activity.
     */
    public int getNavigationBarHeight() {
        int barHeight = 0;
        boolean hasNavigationBar = checkHasNavigationBar(SdkHelper.getInstance().getActivity());
        if (!hasNavigationBar){
            Log.e("TAG++++","checkHasNavigationBar:true");
            return barHeight;
        }
        Resources resources = SdkHelper.getInstance().getActivity().getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        barHeight = resources.getDimensionPixelSize(id);
        return barHeight;
    }

}
