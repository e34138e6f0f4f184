/*
 * Shows a live room's guard-team badge and handles taps on it. The constructor reads the room's
 * Guard, switches between the "opening" badge (with arrow) and the "unopened" view, and, for an
 * opened and sealed guard, places a bobbing tip view under the badge that `hideTimer` removes
 * after three minutes. `onClick` is meant to be called from the listener passed to the
 * constructor; it routes to the guard page, a level-check dialog or a toast depending on
 * `clickEnabled` and `hasGuard`. The static image helpers cache downloaded guard images by file
 * name in SpUtils and fade the new image in over the old one.
 */
package com.velviria.feelsowarm.listen.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsAltDialog;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.File;

import oms.mmc.util.LogUtil;

public class LiveGuardPanel {

    private View topGuardLayout;
    private View unopenView;
    private GuardianCorpsView openingView;
    private View arrowView;
    private LiveModel liveModel;
    /**
     * True when the room owner's guard grade is above zero; it picks both the visible views and
     * the branch taken in onClick.
     */
    private boolean hasGuard;
    private ViewGroup container;
    /**
     * When false, taps only open the guard page in read mode (set=false) or show a toast; they
     * never start the create flow.
     */
    private boolean clickEnabled;
    /**
     * liveModel must be non-null, because getGuard() is called before the try block. Any exception
     * thrown after that point is caught and printed, so a view missing from the layout leaves the
     * panel partly set up.
     */
    public LiveGuardPanel(View containerView, LiveModel liveModel, View.OnClickListener listener,
                          boolean clickEnabled) {
       Guard guard = liveModel.getGuard();
       if (guard == null) {
           // With no guard every field keeps its default (clickEnabled and hasGuard false), so a
           // later onClick takes the toast branch without touching the null liveModel.
           return;
       }
        try {
            this.clickEnabled = clickEnabled;
            this.container = (ViewGroup) containerView;
            this.hasGuard = guard.getSelfGrade() > 0;
            topGuardLayout = containerView.findViewById(R.id.vLiveRoomTopGuardLayout);
            unopenView = containerView.findViewById(R.id.vLiveRoomGuardUnOpen);
            openingView = containerView.findViewById(R.id.vLiveRoomGuardOpening);
            arrowView = containerView.findViewById(R.id.vLiveRoomGuardArrow);
            this.liveModel = liveModel;
            topGuardLayout.setOnClickListener(listener);
            if (hasGuard) {
                setGuardVisibility(View.VISIBLE, View.GONE);
                openingView.setGuard(guard.getSelfGrade(), "守", guard.getSelfGuardName());
                // addTipView only registers a layout listener, so the tip is added on the next
                // layout pass, after the timer below has already started.
                addTipView();
                // Started only for an opened guard; when it fires, removeTipView checks for a null
                // tipView, so it is harmless if the guard was not sealed and no tip was added.
                hideTimer.start();

            } else {
                setGuardVisibility(View.GONE, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The arrow always shares the opened badge's visibility; the unopened view gets the other
     * value.
     */
    private void setGuardVisibility(int open, int unOpen) {
        openingView.setVisibility(open);
        arrowView.setVisibility(open);
        unopenView.setVisibility(unOpen);
    }

    /**
     * Runs 3 * 60 * 1000 ms = 180000 ms (three minutes) with one-second ticks that do nothing;
     * only onFinish matters.
     */
    public CountDownTimer hideTimer = new CountDownTimer(3 * 60 * 1000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            removeTipView();
        }
    };

    TextView tipView;

    /**
     * Each branch logs an event first. With clicks enabled, an unopened guard leads to the create
     * page only when the user's label level reaches the LiveService minimum; otherwise a dialog
     * explains the requirement.
     */
    public void onClick() {
        if (clickEnabled) {
            if (hasGuard) {
                Guard guard = liveModel.getGuard();
                PageLoadTracker.onEvent("V100_live_teamon_click");
                openGuardPage(guard, true);
            } else {
                PageLoadTracker.onEvent("V100_live_teamoff_click");
                UserService userService = ServiceRouter.getService(UserService.class);
                UserInfo userInfo = userService.getUserInfo(topGuardLayout.getContext());
                // Without user info or a label the level can't be checked, so the tap does nothing
                // after the event is logged.
                if (userInfo == null || userInfo.getLabel() == null) {
                    return;
                }
                if (userInfo.getLabel().getLevel() >= ServiceRouter.getService(LiveService.class).getOpenGuardDarenMinLevel()) {
                    MineService mineService = ServiceRouter.getService(MineService.class);
                    mineService.createGuardPage(getActivity());
                } else {
                    AccompanyCloseTipsAltDialog.createAndShow(getActivity(), "达人等级达到Lv.10才能开启守护团哦~", "好的", this::onConfirmClick);
                }
            }
        } else {
            if (hasGuard) {
                PageLoadTracker.onEvent("V100_live_teamon_click");
                openGuardPage(liveModel.getGuard(), false);
            } else {
                PageLoadTracker.onEvent("V100_live_teamoff_click");
                ToastUtils.getInstance().show(R.string.guard_no_open_tip);
            }
        }
    }

    /**
     * `set` is true only from the click-enabled path; the room's user, live and chatroom ids come
     * from liveModel and the guard id from the Guard.
     */
    private void openGuardPage(Guard guard, boolean set) {
        MineService mineService = ServiceRouter.getService(MineService.class);
        mineService.openGuardPage(getActivity(), set, liveModel.getUserId(), guard.getMyGuardId(), liveModel.getLiveId(),
                liveModel.getChatroomId(), 6);
    }

    /**
     * Casts the application's current activity, so it assumes that activity is a FragmentActivity;
     * any other activity type throws ClassCastException.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) BaseApplication.getApplication().getCurrentActivity();
    }


    private void onConfirmClick(Object o) {
    }

    /**
     * Shows guardImg in fadeImg and then removes `top`, preferring a previously downloaded copy;
     * an empty URL just hides fadeImg and leaves `top` as it is.
     */
    public static void loadGuardImage(ImageView top, ImageView fadeImg, String guardImg) {
        if (TextUtils.isEmpty(guardImg)) {
            fadeImg.setVisibility(View.GONE);
            return;
        }
        // Key is the last path segment including its slash, e.g. "a/b/c.png" gives "/c.png"; a URL
        // with no "/" makes substring(-1) throw.
        String fileName = guardImg.substring(guardImg.lastIndexOf("/"));
        String downLoadFileName = SpUtils.getString(fileName);
        // A cached path whose file has since been deleted falls through to a fresh download below.
        if (!TextUtils.isEmpty(downLoadFileName)) {
            File f = new File(downLoadFileName);
            LogUtil.log("test", "fileName:" + fileName + " downLoadFileName:" + downLoadFileName);
            if (f.exists()) {
                showImageFadeIn(top, fadeImg, f);
                return;
            }
        }
        // downLoadFileName here is the stale or empty cached value and is passed on only for
        // logging.
        ImageLoadUtils.loadFile(guardImg, file -> onImageDownloaded(fileName, downLoadFileName, top, fadeImg, file));
    }


    /**
     * A null or missing file hides fadeImg and leaves `top` showing; a good file is cached under
     * fileName so the next load skips the download.
     */
    private static void onImageDownloaded(String fileName, String downLoadFileName, ImageView top,
                                          ImageView fadeImg, File file) {
        if (file == null || !file.exists()) {
            fadeImg.setVisibility(View.GONE);
            return;
        }
        LogUtil.log("test", "fileName:" + fileName + " downLoadFileName:" + downLoadFileName);
        SpUtils.putString(fileName, file.getAbsolutePath());
        showImageFadeIn(top, fadeImg, file);
    }

    private static void showImageFadeIn(ImageView top, ImageView fadeImg, File file) {
        fadeImg.setVisibility(View.VISIBLE);
        ImageLoadUtils.loadWithSize(fadeImg, file, 0);
        // Drives fadeImg's alpha from 0 to 1 over 1500 ms, so the new image fades in over `top`.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fadeImg.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade, `top` is detached if it has a parent, or only hidden if it is
                // already detached, so only fadeImg stays visible.
                ViewParent parent = top.getParent();
                if (parent != null) {
                    ((ViewGroup)parent).removeView(top);
                } else {
                    top.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    /**
     * Only a sealed guard gets a tip; the container check covers a constructor that failed before
     * assigning it.
     */
    private void addTipView() {
        Guard guard = liveModel.getGuard();
        if (container == null || guard == null || !guard.isSealed()) {
            return;
        }
        topGuardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the tip is created once even though global
                // layout fires repeatedly; waiting for layout gives valid size and screen
                // position.
                topGuardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tipView = new TextView(topGuardLayout.getContext());
                tipView.setBackground(ContextCompat.getDrawable(topGuardLayout.getContext(), R.drawable.base_ic_msg_tips_fy));
                int[] location = new int[2];
                topGuardLayout.getLocationOnScreen(location);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // Aligns the tip's right edge with the badge's right edge: screen width 1080,
                // badge x 900 and width 120 give a right margin of 1080 - 900 - 120 = 60.
                params.rightMargin = ScreenUtils.getScreenWidth(topGuardLayout.getContext()) - location[0] -topGuardLayout.getWidth();
                // Places the tip's top at the badge's bottom edge in screen coordinates.
                params.topMargin = location[1] + topGuardLayout.getHeight();
                container.addView(tipView, params);
                // Moves the tip 5 dp down and back in 500 ms legs, repeating forever, until
                // removeTipView clears it.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                       Animation.ABSOLUTE, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(5.0F));
                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true); // 动画结束后保持状态
                translateAnimation.setFillBefore(true);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
                tipView.startAnimation(translateAnimation);
            }
        });

    }

    public void removeTipView() {
        if (container == null || tipView == null) {
            return;
        }
        // The animation is cleared before removal because its repeat count is infinite.
        tipView.clearAnimation();
        container.removeView(tipView);
    }

}
