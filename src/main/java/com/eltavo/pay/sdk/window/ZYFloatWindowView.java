/*
 * Shows a draggable floating button over an activity, with a slide-out menu beside it. The button
 * and the menu are two separate windows that share one WindowManager.LayoutParams object. Touches
 * on the button are forwarded to onTouchEvent. A drag moves both windows. A release snaps the
 * button to the nearer screen edge, using TransAnimRunnable. A tap expands or collapses the menu
 * with animations. Handler runnables later slide the idle button half off the edge and dim it.
 * Menu clicks send analytics, start AsyncTasks or open web pages, and clear red dots, then
 * collapse the menu. Three flags gate every transition: mIsShowContent, mIsHandling and
 * mIsImageHide.
 */
package com.eltavo.pay.sdk.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.account.EventStatistics;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.utils.async.ActivityTask;
import com.eltavo.pay.sdk.utils.async.BaseTask;
import com.eltavo.pay.sdk.utils.async.GiftTask;
import com.eltavo.pay.sdk.utils.async.PersonCenterTask;
import com.eltavo.pay.sdk.utils.async.RechargeTask;
import com.eltavo.pay.sdk.utils.async.StrategyTask;
import com.eltavo.pay.sdk.utils.threadpool.FormatOpenIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class ZYFloatWindowView extends RelativeLayout {

    private WindowManager mWindowManager;

    /**
     * 手机屏幕宽度 尺寸单位为像素
     */
    private int mScreenWidth;

    /**
     * 记录clickBtn相对于父控件的X、Y坐标
     */
    private float mXInView = 0, mYInView = 0;

    /**
     * 记录手指按下时和移动时，在屏幕上的X、Y坐标
     */
    private float mXInScreen = 0, mYInScreen = 0, mXDownInScreen, mYDownInScreen;

    /**
     * floatWindow内容显示状态
     */
    private boolean mIsShowContent = false;

    private RelativeLayout mCenterLayout, mPayLayout, mActivityLayout, mGiftLayout, mStrategyLayout;
    private View mRightCoverLayout, mFloatWindowContent;
    private TextView mFloatImageBtnCover, mWriteOff;
    /**
     * Pixel width of the button window, read on its first layout. It is zero until then, so edge
     * tests and hide offsets computed earlier use 0.
     */
    private int mFloatImageBtnWidth;

    /**
     * Needs an Activity context, because isHideStatusBar and the pay handler cast it. Screen
     * width, touch slop, handler, runnables, status bar height and window params are all set
     * before initViews. openIdToken is read last; it is only used inside click handlers.
     */
    public ZYFloatWindowView(Context context, boolean giftSupport, boolean strategySupport, boolean payPointSupport,
            boolean activityPointSupport, boolean giftPointSupport) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mTouchSlop = getResources().getDimensionPixelSize(
                ZYResourceUtil.getDimen(getContext(), "floating_view_touch_slop"));

        mHandler = new Handler(context.getMainLooper());
        mHideImageRunnable = new HideImageRunnable();
        mHideLeftImageRunnable = new HideLeftImageRunnable();
        mHideImageRightRunnable = new HideImageRightRunnable();
        // Raw touch y is reduced by this height when placing windows. A fullscreen activity has no
        // status bar, so the height is zero there.
        mStatusBarHeight = isHideStatusBar() ? 0 : getStatusBarHeight();

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // The window never takes key focus, so key input keeps going to the host activity.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Left|top gravity makes x and y absolute offsets from the screen's top-left corner, which
        // all the position math below assumes.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.x = 0;
        // y starts at one fifth of the screen width, e.g. 216 px on a 1080 px wide screen. x stays
        // 0 until the button's first layout sets it.
        mLayoutParams.y = mScreenWidth / 5;

        initViews(context, giftSupport, strategySupport, payPointSupport, activityPointSupport, giftPointSupport);

        openIdToken = DroiAccount.getOpenIdToken();
    }

    private void initViews(final Context context, boolean giftSupport, boolean strategySupport,
            boolean payPointSupport, boolean activityPointSupport, boolean giftPointSupport) {
        LayoutInflater.from(context).inflate(ZYResourceUtil.getLayout(getContext(), "zy_float_window_layout"), this);
        mFloatWindowContent = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_content"));
        // The menu starts hidden and only appears through the expand animations.
        if (mFloatWindowContent.getVisibility() == View.VISIBLE) {
            mFloatWindowContent.setVisibility(View.GONE);
        }

        // View不可见时,其宽度为0 故需手动测量
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // A hidden view measures 0, so it is measured here with unspecified specs to get its
        // natural width. That width is the slide distance for expand and collapse, e.g. a 600 px
        // menu slides in from -600.
        mFloatWindowContent.measure(widthMeasureSpec, heightMeasureSpec);
        mFloatWindowContentWidth = mFloatWindowContent.getMeasuredWidth();

        // Must run before the red-dot setup below, because it creates mZYPointCover.
        createRightClickBtn();

        mCenterLayout = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_center_layout"));
        mPayLayout = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_pay_layout"));
        mActivityLayout = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_activity_layout"));
        mGiftLayout = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_gift_layout"));
        mStrategyLayout = findViewById(ZYResourceUtil.getId(getContext(), "zy_float_strategy_layout"));
        mPayPoint = findViewById(ZYResourceUtil.getId(getContext(), "zy_pay_red_point"));
        mActivityPoint = findViewById(ZYResourceUtil.getId(getContext(), "zy_activity_red_point"));
        mGiftPoint = findViewById(ZYResourceUtil.getId(getContext(), "zy_gift_red_point"));

        mWriteOff = findViewById(ZYResourceUtil.getId(getContext(), "zy_write_off"));

        // With both gift and strategy off, the divider next to the activity item is hidden too.
        // With only one off, just that item is hidden.
        if (!giftSupport && !strategySupport) {
            mGiftLayout.setVisibility(View.GONE);
            mStrategyLayout.setVisibility(View.GONE);
            findViewById(ZYResourceUtil.getId(getContext(), "zy_acitivity_line")).setVisibility(View.GONE);
        } else if (!giftSupport) {
            mGiftLayout.setVisibility(View.GONE);
        } else if (!strategySupport) {
            mStrategyLayout.setVisibility(View.GONE);
        }

        // The button's own dot shows if any item dot is enabled. updateZyPoint hides it again once
        // every item dot is cleared.
        if (payPointSupport || activityPointSupport || giftPointSupport) {
            mZYPointCover.setVisibility(View.VISIBLE);
        }
        if (payPointSupport) {
            mPayPoint.setVisibility(View.VISIBLE);
        }
        if (activityPointSupport) {
            mActivityPoint.setVisibility(View.VISIBLE);
        }
        if (giftPointSupport) {
            mGiftPoint.setVisibility(View.VISIBLE);
        }

        // 右侧常驻边条
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so that the button window is added from the message queue after
                // construction. Its first layout then fires the listener set up in
                // createRightClickBtn.
                mWindowManager.addView(mRightCoverLayout, mLayoutParams);
            }
        });
        initOnClickListener(context);
    }

    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Returns the shared window params rather than parent layout params, so anyone asking this
     * view for its params gets the object every update here writes to.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {

        return mLayoutParams;
    }

    /**
     * Natural menu width in pixels. onTouchEvent re-reads it if it is still zero.
     */
    public int mFloatWindowContentWidth = 0;
    private ImageView mZYPointCover, mPayPoint, mActivityPoint, mGiftPoint;

    /**
     * Inflates the button as a standalone view with no parent, so it can be added as its own
     * window.
     */
    private void createRightClickBtn() {
        mRightCoverLayout = LayoutInflater.from(getContext()).inflate(
                ZYResourceUtil.getLayout(getContext(), "zy_float_right_copy"), null);

        mFloatImageBtnCover = mRightCoverLayout.findViewById(ZYResourceUtil.getId(getContext(),
                "zy_float_image_btn_right"));
        mZYPointCover = mRightCoverLayout.findViewById(ZYResourceUtil.getId(getContext(), "zy_point_right"));

        // On the button's first layout, its width is recorded and the menu window is moved so its
        // x is half the button width, e.g. a 120 px button gives x = 60. The listener is removed
        // after reading the width.
        mRightCoverLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mFloatImageBtnWidth = mRightCoverLayout.getWidth();
                mFloatImageBtnCover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mLayoutParams.x = mFloatImageBtnWidth / 2;
                mWindowManager.updateViewLayout(ZYFloatWindowView.this, mLayoutParams);
            }
        });

        // Sends every touch on the button into this view's onTouchEvent and consumes it. That way
        // drag and tap handling act on the menu window while the finger is on the button window.
        mFloatImageBtnCover.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ZYFloatWindowView.this.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Each click replaces the stored task reference; earlier tasks are not cancelled here.
     */
    private PersonCenterTask mPersonCenterTask;
    private RechargeTask mRechargeTask;
    private GiftTask mGiftTask;
    private ActivityTask mActivityTask;
    private StrategyTask mStrategyTask;

    /**
     * Each handler logs an analytics event where present, launches its action, and ends with
     * collapseAfterClick, even if the action threw.
     */
    private void initOnClickListener(final Context context) {

        // 点击显示中间那个的personCenter
        mCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DroiAccount.sendAppAnalyticData(ZYGameManager.getApplicationContext(), "droi_pay_sdk_showfloat",
                            "droi_center_click");
                    // Uses the token captured in the constructor. The activity, gift and strategy
                    // items read DroiAccount.getOpenIdToken() again at click time.
                    mPersonCenterTask = new PersonCenterTask(context, FormatOpenIdUtils.getOpenid(openIdToken[0]));
                    mPersonCenterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                collapseAfterClick();
            }
        });

        mPayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.sendAppAnalyticData(ZYGameManager.getApplicationContext(), "droi_pay_sdk_showfloat",
                        EventStatistics.RECHARGE_CLICK);
                // An anonymous account must bind a mobile number first. The recharge task starts
                // only from the bind callback.
                if (DroiAccount.checkAnonymAccount()) {
                    // 如果是游客，让游客去绑定
                    DroiAccount.bindMobileForAnonymAccount((Activity) context, new DroiCallback<String>() {

                        @Override
                        public void result(String result, DroiError ex) {
                            if (ex.isOk()) {
                                // The recharge task starts whenever the result is non-empty, even
                                // if reading userinfo.username fails, because the task is created
                                // after the catch.
                                if (!TextUtils.isEmpty(result.toString())) {
                                    try {
                                        JSONObject json = new JSONObject(result.toString());
                                        ZYGameManager.setUserName(json.getJSONObject("userinfo").getString("username"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mRechargeTask = new RechargeTask(context);
                                    mRechargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    });

                } else {
                    // Only this non-anonymous path clears the recharge listener before starting
                    // the task.
                    ZYGameManager.cleanZYRechargeListener();
                    mRechargeTask = new RechargeTask(context);
                    mRechargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // This runs at once, even on the anonymous path, before binding finishes.
                if (mPayPoint.getVisibility() == View.VISIBLE) {
                    mPayPoint.setVisibility(View.INVISIBLE);
                    updateZyPoint();
                }
                collapseAfterClick();
            }
        });
        mActivityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DroiAccount.sendAppAnalyticData(ZYGameManager.getApplicationContext(), "droi_pay_sdk_showfloat",
                            "droi_activity_click");
                    // Passes the channel id and the first element of the current token array.
                    mActivityTask = new ActivityTask(context, ZYDataManager.getInstance().getChannelId(),
                            DroiAccount.getOpenIdToken()[0]);
                    mActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    if (mActivityPoint.getVisibility() == View.VISIBLE) {
                        mActivityPoint.setVisibility(View.INVISIBLE);
                        updateZyPoint();
                    }
                    // Stores a local database record under key "011" with an empty value each time
                    // the item is clicked.
                    DBHelper.getInstance(context).insertItem("011", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                collapseAfterClick();
            }
        });

        mGiftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DroiAccount.sendAppAnalyticData(ZYGameManager.getApplicationContext(), "droi_pay_sdk_showfloat",
                            "droi_gift_click");
                    // Opens the cached gift URL directly when one exists and the network is up.
                    // Otherwise a task runs, which also covers the offline case.
                    if (ZYDataManager.getInstance().getmGiftUrl() != null && NetworkUtils.isNetworkAvailable(context)) {
                        BaseTask.startWebActivity(ZYDataManager.getInstance().getmGiftUrl(), context);
                    } else {
                        mGiftTask = new GiftTask(context, ZYDataManager.getInstance().getChannelId(),
                                DroiAccount.getOpenIdToken()[0]);
                        mGiftTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    if (mGiftPoint.getVisibility() == View.VISIBLE) {
                        mGiftPoint.setVisibility(View.INVISIBLE);
                        updateZyPoint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                collapseAfterClick();
            }
        });

        mStrategyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the gift item, but with no analytics event and no red dot.
                if (ZYDataManager.getInstance().getmStrategyUrl() != null && NetworkUtils.isNetworkAvailable(context)) {
                    BaseTask.startWebActivity(ZYDataManager.getInstance().getmStrategyUrl(), context);
                } else {
                    mStrategyTask = new StrategyTask(context, DroiAccount.getOpenIdToken()[0]);
                    mStrategyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                collapseAfterClick();
            }
        });

        mWriteOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.userWriteOff(context, new DroiCallback<String>() {

                    @Override
                    public void result(String result, DroiError ex) {
                        // On success, broadcasts the action "zy.pay.account.writeoff" so other
                        // components can react. Failures are ignored.
                        if (ex.isOk()) {
                            Intent intent = new Intent("zy.pay.account.writeoff");
                            context.sendBroadcast(intent);
                        }
                    }
                });
                // The menu collapses immediately; the write-off result arrives later through the
                // callback.
                collapseAfterClick();
            }
        });
    }

    /**
     * A gesture whose down and up points differ by less than this many pixels on both axes counts
     * as a tap.
     */
    private int mTouchSlop = 0;

    // 悬浮按钮是否处于贴边隐藏状态
    private boolean mIsImageHide = false;

    /**
     * True while an expand or collapse animation runs. It blocks dragging, further taps and the
     * side-specific auto-hide.
     */
    private boolean mIsHandling = false;

    // 记录当前按钮在屏幕上的位置
    private int[] mFloatWindowLocation = new int[2];

    /**
     * mFloatWindowLocation starts at {0, 0}, so on the first attach the left-side test passes and
     * auto-hide is scheduled unless the button is hidden, expanded or animating.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mIsImageHide && !mIsShowContent && !mIsHandling && isInScreenLeftSize()) {
            mHandler.postDelayed(mHideImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
        }
    }

    /**
     * Gets its events from the button's touch listener. DOWN records offsets, MOVE drags, and UP
     * decides between tap, snap, reveal and fling-to-hide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mFloatWindowContentWidth == 0) {
            mFloatWindowContentWidth = mFloatWindowContent.getMeasuredWidth();
        }

        // Any touch cancels pending auto-hide runnables, so the button stays visible while in use.
        // The UP branch schedules a new one.
        if (mHideImageRunnable != null) {
            mHandler.removeCallbacks(mHideImageRunnable);
        }
        if (mHideLeftImageRunnable != null) {
            mHandler.removeCallbacks(mHideLeftImageRunnable);
        }
        if (mHideImageRightRunnable != null) {
            mHandler.removeCallbacks(mHideImageRightRunnable);
        }

        // Each event is added to the velocity tracker. The tracker is recycled at UP and a fresh
        // one is obtained on the next event.
        obtainVelcity(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指按下时记录必要数据
            // 获取相对于悬浮按钮的坐标
            mXInView = event.getX();
            mYInView = event.getY();
            // 记录初始值
            mXDownInScreen = event.getRawX();
            mYDownInScreen = event.getRawY();
            // 获取相对于屏幕的坐标
            mXInScreen = event.getRawX();
            mYInScreen = event.getRawY();
            break;

        case MotionEvent.ACTION_MOVE:
            mXInScreen = event.getRawX();
            mYInScreen = event.getRawY();

            // Dragging is ignored while the button is hidden, animating or expanded.
            if (!mIsImageHide && !mIsHandling && !mIsShowContent) {
                updateFloatWindowPosition();
            }
            break;
        case MotionEvent.ACTION_UP:

            // The only place the button's screen location is refreshed. The edge tests and hide
            // runnables read this value until the next UP.
            mRightCoverLayout.getLocationOnScreen(mFloatWindowLocation);

            // A hidden button fails this test. Tapping it falls to the drag branch, which also
            // skips hidden buttons, so the tap only reveals it below.
            if (Math.abs(mXDownInScreen - mXInScreen) < mTouchSlop
                    && Math.abs(mYDownInScreen - mYInScreen) < mTouchSlop && !mIsImageHide && !mIsHandling) {
                // Left side means x below 350 px. A tap there expands the menu, or collapses it
                // and schedules auto-hide.
                if (isInScreenLeftSize()) {
                    if (!mIsImageHide && !mIsHandling && !mIsShowContent) {
                        mIsHandling = true;
                        updateBtnBackground();
                        ExpandAnimationLeft();
                    } else if (mIsShowContent) {
                        mIsHandling = true;
                        updateBtnBackground();
                        mHandler.postDelayed(mHideImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
                        CollapseAnimationLeft();
                    }
                } else if (isInScreenRightSize()) {
                    if (!mIsImageHide && !mIsShowContent) {
                        mIsHandling = true;
                        updateBtnBackground();
                        ExpandAnimationInRight();
                    } else if (mIsShowContent) {
                        collapseInRight();
                    }
                } else {
                    if (!mIsShowContent) {
                        // Snap to the nearer edge. Example with a 1080 px screen and a 120 px
                        // button at x 400: 400 + 60 = 460 <= 540, so the menu x is set to 60 and
                        // the button slides from 400 to 0.
                        if ((mFloatWindowLocation[0] + mFloatImageBtnWidth / 2) <= mScreenWidth / 2) {
                            mLayoutParams.x = mFloatImageBtnWidth / 2;
                            mWindowManager.updateViewLayout(this, mLayoutParams);
                            mHandler.post(new TransAnimRunnable(mFloatWindowLocation[0], 0));
                        } else {
                            // Places the menu so it ends half a button width from the right edge,
                            // e.g. 1080 - 600 - 60 = 420 for a 600 px menu.
                            mLayoutParams.x = mScreenWidth - mFloatWindowContentWidth - mFloatImageBtnWidth / 2;
                            mWindowManager.updateViewLayout(this, mLayoutParams);
                            mHandler.post(new TransAnimRunnable(mFloatWindowLocation[0], mScreenWidth));
                        }
                    }
                }
            } else {
                // After a real drag, a collapsed, visible button snaps the same way as an
                // untouched tap in the middle.
                if (!mIsShowContent && !mIsImageHide) {
                    if ((mFloatWindowLocation[0] + mFloatImageBtnWidth / 2) <= mScreenWidth / 2) {
                        mLayoutParams.x = mFloatImageBtnWidth / 2;
                        mWindowManager.updateViewLayout(this, mLayoutParams);
                        mHandler.post(new TransAnimRunnable(mFloatWindowLocation[0], 0));
                    } else {
                        mLayoutParams.x = mScreenWidth - mFloatWindowContentWidth - mFloatImageBtnWidth / 2;
                        mWindowManager.updateViewLayout(this, mLayoutParams);
                        mHandler.post(new TransAnimRunnable(mFloatWindowLocation[0], mScreenWidth));
                    }
                }
            }

            // 如果Image处于隐藏状态 显示它
            if (mIsImageHide == true) {
                // Reveals a hidden button by moving it back to translation 0, then restarts the
                // auto-hide timer.
                ShowImageAnimation(mRightCoverLayout, 0);
                mHandler.postDelayed(mHideImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
            } else {
                if (!mIsImageHide && !mIsShowContent) {
                    mHandler.postDelayed(mHideImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
                }
            }
            // A fast leftward fling at the left edge, below -200 px/s, collapses an open menu or
            // hides the button half off-screen.
            if (isInScreenLeftSize() && !mIsHandling && getVelocity() < -200) {
                if (mIsShowContent) {
                    CollapseAnimationLeft();
                } else {
                    HideImageAnimation(mRightCoverLayout, -mFloatImageBtnWidth / 2);
                }
            } else if (isInScreenRightSize() && !mIsHandling) {
                // A fast rightward fling over 200 px/s at the right edge hides a collapsed button.
                // An open menu is left as it is.
                if (getVelocity() > 200 && !mIsShowContent) {
                    HideImageAnimation(mRightCoverLayout, mFloatImageBtnWidth / 2);
                }
            }
            recycleVelocity();
        }
        // The gesture has already been handled above. The superclass result is what reaches the
        // button's listener, which returns true either way.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces the shared params object; later updates of both windows use the new one.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mLayoutParams = params;
    }

    /**
     * Moves the button under the finger, then places the menu on whichever half the button is in.
     * Both windows get the same y, because they share the params.
     */
    private void updateFloatWindowPosition() {

        // Near the left edge (finger x at or below 250 px), the button is pinned at x = 1 instead
        // of following the finger.
        if (mXInScreen > 250) {
            mLayoutParams.x = (int) (mXInScreen - mXInView);
        } else {
            mLayoutParams.x = 1;
        }

        mLayoutParams.y = (int) (mYInScreen - mYInView - mStatusBarHeight);
        mWindowManager.updateViewLayout(mRightCoverLayout, mLayoutParams);

        // Example on a 1080 px screen: a button left edge of 600 is past 540, so the menu goes to
        // the right placement. At 300, the menu x becomes half the button width.
        if ((mXInScreen - mXInView) <= mScreenWidth / 2) {
            mLayoutParams.x = mFloatImageBtnWidth / 2;
        }
        if ((mXInScreen - mXInView) > mScreenWidth / 2) {
            mLayoutParams.x = mScreenWidth - mFloatWindowContentWidth - mFloatImageBtnWidth / 2;
        }
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Slides the button window from srcX to desX by reposting itself on the handler. The y is
     * recomputed from the last touch on every frame.
     */
    private class TransAnimRunnable implements Runnable {
        private int srcX, desX, dx;
        private long runMills = 0, start;
        private int duration;

        public TransAnimRunnable(int currX, int tagX) {
            srcX = currX;
            desX = tagX;
            dx = srcX - desX;
            start = System.currentTimeMillis();
            // Duration is twice the distance in ms, but elapsed time is also doubled below, so the
            // button moves at about 1 px per ms. If dx is 0, the duration is 0 and the first run
            // jumps straight to the end branch.
            duration = Math.abs(dx) * 2;
        }

        @Override
        public void run() {
            runMills = 2 * (System.currentTimeMillis() - start);
            if (runMills < duration) {
                // Example: sliding from 400 to 0 gives dx 400 and duration 800. After 100 ms,
                // runMills is 200 and dlt is 200 * 400 / 800 = 100, so x is 300. The slide ends
                // after 400 ms.
                int dlt = (int) ((float) (runMills) * dx / duration);
                mLayoutParams.x = srcX - dlt;
                mLayoutParams.y = (int) (mYInScreen - mYInView - mStatusBarHeight);
                mWindowManager.updateViewLayout(mRightCoverLayout, mLayoutParams);
                // Reposted with a 1 ms delay, so frames are limited only by how fast the main
                // looper processes them.
                mHandler.postDelayed(this, 1);
            } else {
                // The final frame sets x exactly to desX, so rounding in the loop cannot leave the
                // button short of the edge.
                mLayoutParams.x = desX;
                mLayoutParams.y = (int) (mYInScreen - mYInView - mStatusBarHeight);
                mWindowManager.updateViewLayout(mRightCoverLayout, mLayoutParams);
                // If Float View has been removed or expanded,
                // no need to execute the animation
                if (!mIsImageHide && !mIsShowContent && !mIsHandling) {
                    // Only the exact edge targets, 0 and the screen width, schedule side-specific
                    // auto-hide, and only when the button is idle.
                    if (desX == 0) {
                        mHandler.postDelayed(mHideLeftImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
                    } else if (desX == mScreenWidth) {
                        mHandler.postDelayed(mHideImageRightRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
                    }
                }
            }
        }
    }

    /**
     * Caches the height in mStatusBarHeight. Reflection on the internal R$dimen class finds the
     * resource id, which is resolved to pixels. On any exception the cached value is returned,
     * which is 0 on the first call.
     */
    private int getStatusBarHeight() {
        try {
            if (mStatusBarHeight == 0) {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                mStatusBarHeight = getResources().getDimensionPixelSize(x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mStatusBarHeight;
    }

    private final int EXPAND_ANIMATION_DURATION = 200;
    private final int COLLAPSE_ANIMATION_DURATION = 200;
    /**
     * 4 * 100000 ms is 400000 ms, so an idle button waits 400 seconds before auto-hiding.
     */
    private final int AUTO_HIDE_IMAGE_INTERVAL_TIME = 4 * 100000;
    private final int BTN_PRESS_DURATION = 200;

    /**
     * Slides the menu in from its own width off the left while it is still GONE. It becomes
     * visible only when the slide ends, then fades in over 200 ms. The flags are set when the fade
     * ends.
     */
    private void ExpandAnimationLeft() {
        ObjectAnimator translation = ObjectAnimator.ofFloat(mFloatWindowContent, "translationX", -mFloatWindowContentWidth,
                0);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatWindowContent, "alpha", 0f, 1f);
        translation.start();
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mFloatWindowContent.getVisibility() == View.GONE) {
                    mFloatWindowContent.setVisibility(View.VISIBLE);
                }
                alpha.setDuration(EXPAND_ANIMATION_DURATION).start();
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIsShowContent = true;
                        mIsHandling = false;
                    }
                });
                alpha.start();
            }
        });
    }

    /**
     * The menu is made visible at alpha 0 first, so nothing flashes before the slide. It slides in
     * from the right, then fades in, 200 ms each, since AnimatorSet applies the duration to every
     * child.
     */
    private void ExpandAnimationInRight() {
        if (mFloatWindowContent.getVisibility() == View.GONE) {
            mFloatWindowContent.setAlpha(0);
            mFloatWindowContent.setVisibility(View.VISIBLE);
        }
        ObjectAnimator translation = ObjectAnimator.ofFloat(mFloatWindowContent, "translationX", mFloatWindowContentWidth,
                0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatWindowContent, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        // Translation plays before alpha, so the menu slides in transparent and then fades in.
        set.play(translation).before(alpha);
        set.setDuration(EXPAND_ANIMATION_DURATION).start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsShowContent = true;
                mIsHandling = false;
            }
        });
    }

    /**
     * Fades the menu out, then slides it left by its width, 200 ms each. Only then is it set GONE
     * and the flags cleared.
     */
    private void CollapseAnimationLeft() {

        ObjectAnimator translation = ObjectAnimator.ofFloat(mFloatWindowContent, "translationX", -mFloatWindowContentWidth);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatWindowContent, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(translation).after(alpha);
        set.setDuration(EXPAND_ANIMATION_DURATION).start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mFloatWindowContent.getVisibility() == View.VISIBLE) {
                    mFloatWindowContent.setVisibility(View.GONE);
                }
                mIsShowContent = false;
                mIsHandling = false;
                // If the button was hidden while the menu was open, the hide animation is replayed
                // to keep it at the left edge.
                if (mIsImageHide) {
                    HideImageAnimation(mRightCoverLayout, -mFloatImageBtnWidth / 2);
                }
            }
        });
    }

    /**
     * Mirror of the left collapse: slides toward +width after fading, then re-hides the button to
     * the right if it was marked hidden.
     */
    private void CollapseAnimationRight() {
        ObjectAnimator translation = ObjectAnimator.ofFloat(mFloatWindowContent, "translationX", mFloatWindowContentWidth);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatWindowContent, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(translation).after(alpha);
        set.setDuration(COLLAPSE_ANIMATION_DURATION).start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFloatWindowContent.setVisibility(View.GONE);
                mIsShowContent = false;
                mIsHandling = false;
                if (mIsImageHide) {
                    HideImageAnimation(mRightCoverLayout, mFloatImageBtnWidth / 2);
                }
            }
        });
    }

    /**
     * True when the button's recorded left edge plus its width reaches the screen width, i.e. it
     * sits against the right edge.
     */
    private boolean isInScreenRightSize() {
        if (mFloatWindowLocation[0] + mFloatImageBtnWidth >= mScreenWidth) {
            return true;
        }
        return false;
    }

    /**
     * Uses a fixed 350 px threshold on the recorded x, not half the screen and not density-scaled.
     */
    private boolean isInScreenLeftSize() {
        if (mFloatWindowLocation[0] < 350) {
            return true;
        }
        return false;
    }

    private HideImageRunnable mHideImageRunnable;
    private HideLeftImageRunnable mHideLeftImageRunnable;
    private HideImageRightRunnable mHideImageRightRunnable;

    /**
     * Generic auto-hide, used after taps and attach. It hides left when x is under 350, otherwise
     * right when the button is within one button width of the right edge. Elsewhere it does
     * nothing.
     */
    private class HideImageRunnable implements Runnable {

        @Override
        public void run() {
            if (!mIsImageHide && !mIsShowContent && isInScreenLeftSize()) {
                HideImageAnimation(mRightCoverLayout, -mFloatImageBtnWidth / 2);
            } else if (!mIsImageHide && !mIsShowContent && (mScreenWidth - mFloatWindowLocation[0]) <= mFloatImageBtnWidth) {
                HideImageAnimation(mRightCoverLayout, mFloatImageBtnWidth / 2);
            }
        }
    }

    /**
     * Scheduled after a snap to x = 0. It also waits for no animation to be running.
     */
    private class HideLeftImageRunnable implements Runnable {

        @Override
        public void run() {
            if (!mIsImageHide && !mIsShowContent && !mIsHandling) {
                HideImageAnimation(mRightCoverLayout, -mFloatImageBtnWidth / 2);
            }
        }
    }

    /**
     * Scheduled after a snap to the screen width. Same checks as the left variant.
     */
    private class HideImageRightRunnable implements Runnable {

        @Override
        public void run() {
            if (!mIsImageHide && !mIsShowContent && !mIsHandling) {
                HideImageAnimation(mRightCoverLayout, mFloatImageBtnWidth / 2);
            }
        }
    }

    private Handler mHandler;
    private int mStatusBarHeight;

    /**
     * Moves the view to the given translation, normally half the button width off either edge.
     * Over 500 ms it dims to 0.4 and pulses its scale down to 0.5 and back while spinning once.
     */
    private void HideImageAnimation(View view, float translation) {
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationX", translation);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0.4f);
        ObjectAnimator sx = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f, 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f, 1f);
        ObjectAnimator r = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        AnimatorSet set = new AnimatorSet();
        set.play(translate).with(alpha).with(sx).with(sy).with(r);
        set.setDuration(500).start();
        // The flag is set when the animation starts, not when it ends, so touches during the 500
        // ms already treat the button as hidden.
        mIsImageHide = true;
    }

    /**
     * Reverses a hide: moves back to the given translation, restores alpha and scale and spins
     * once, over 500 ms.
     */
    private void ShowImageAnimation(View view, float translation) {
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationX", translation);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.4f, 1f);
        // Scale starts from 0.5, although a hide ends at 1. The button therefore jumps to half
        // size before growing back.
        ObjectAnimator sx = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f);
        ObjectAnimator r = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        AnimatorSet set = new AnimatorSet();
        set.play(translate).with(alpha).with(sx).with(sy).with(r);
        set.setDuration(500).start();
        mIsImageHide = false;
    }

    /**
     * Marks the window busy and schedules auto-hide before starting the right collapse, which
     * clears the busy flag when it ends.
     */
    private void collapseInRight() {
        mIsHandling = true;
        mHandler.postDelayed(mHideImageRunnable, AUTO_HIDE_IMAGE_INTERVAL_TIME);
        CollapseAnimationRight();
    }

    private VelocityTracker mVelocityTracker;
    private final String[] openIdToken;

    private void obtainVelcity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Units of 1000 give pixels per second, matching the ±200 thresholds in onTouchEvent. It is
     * only called after obtainVelcity, so the tracker exists.
     */
    private int getVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getXVelocity();
    }

    /**
     * Returns the tracker to the pool at the end of each gesture.
     */
    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Compares against INVISIBLE, which is the state the click handlers set. A dot left in any
     * other state keeps the button's dot showing.
     */
    public void updateZyPoint() {
        if (mPayPoint.getVisibility() == View.INVISIBLE && mActivityPoint.getVisibility() == View.INVISIBLE
                && mGiftPoint.getVisibility() == View.INVISIBLE) {
            mZYPointCover.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the location from the last UP to pick the collapse direction.
     */
    private void collapseAfterClick() {
        if (isInScreenRightSize()) {
            CollapseAnimationRight();
        } else {
            CollapseAnimationLeft();
        }
    }

    /**
     * Exposes the button window's view, which this class adds to the window manager itself.
     */
    public View getRightCoverLayout() {
        return mRightCoverLayout;
    }

    /**
     * Shows the pressed drawable, then restores the normal one after 200 ms, as feedback on a tap.
     */
    public void updateBtnBackground() {
        mFloatImageBtnCover.setBackgroundResource(ZYResourceUtil.getDrawable(getContext(), "zy_float_image_press"));
        mFloatImageBtnCover.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFloatImageBtnCover.setBackgroundResource(ZYResourceUtil.getDrawable(getContext(),
                        "zy_float_image_nor"));
            }
        }, BTN_PRESS_DURATION);
    }

    /**
     * Requires an Activity context. Returns true when FLAG_FULLSCREEN is set on the activity
     * window.
     */
    public boolean isHideStatusBar() {
        Window curwin = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams lp = curwin.getAttributes();
        return (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
