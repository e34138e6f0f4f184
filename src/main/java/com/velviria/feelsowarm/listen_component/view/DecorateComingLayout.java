/*
 * Queues users announced by event bus messages and shows their vehicle entrance views one at a
 * time. A single-thread scheduler fires every 300 ms after a 1 s start delay, but it only posts a
 * message to a main-looper Handler, so the queue maps are read and changed on the main thread by
 * that handler and by the MAIN-mode subscriber. When no one is showing, the handler takes the
 * oldest queued user, builds a view through ComingViewBuilder and animates it: slide in, hold,
 * fade out, remove. The showing slot is freed partway through the fade, so the next user can start
 * while the previous view is still fading.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.velviria.feelsowarm.base.core.bean.Passenger;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.listen_component.bean.DecorateUserJoinInfo;
import com.velviria.feelsowarm.listen_component.util.ComingViewBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 进入房间的座驾等
 */

public class DecorateComingLayout extends FrameLayout {

    /**
     * A new scheduler is created by each registerAndStart call. It is shut down on detach, and
     * onAttachedToWindow uses that as the sign to restart.
     */
    private ScheduledExecutorService scheduler;

    // 某人进场
    private Map<String, DecorateUserJoinInfo> showingUsers = new HashMap<>();
    /**
     * Join info keyed by user id, waiting to be shown. Entries are added together with joinOrder
     * and removed when the handler dequeues them. showingUsers holds at most the one user being
     * animated.
     */
    private Map<String, DecorateUserJoinInfo> pendingUsers = new HashMap<>();
    /**
     * Arrival order of queued user ids. It is also checked to drop a repeat event for a user still
     * waiting; a user who has already been dequeued can be queued again.
     */
    private LinkedList<String> joinOrder = new LinkedList<>();

    public DecorateComingLayout(@NonNull Context context) {
        this(context, null);
    }

    public DecorateComingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorateComingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Registration and polling begin here, before attachment. onAttachedToWindow only restarts
        // them after a detach has shut the scheduler down.
        registerAndStart();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only after onDetachedFromWindow. On the first attach, the scheduler created in the
        // constructor is still running.
        if (scheduler.isShutdown()) {
            registerAndStart();
        }
    }

    private void registerAndStart() {
        EventBusUtils.register(this);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Runs on the scheduler's own thread, so the task only posts to the main-thread handler.
        // The first tick comes after 1000 ms, then there are 300 ms between the end of one tick
        // and the start of the next.
        scheduler.scheduleWithFixedDelay(() -> {
            processNextJoin();
        }, 1000, 300, TimeUnit.MILLISECONDS);
    }

    private void processNextJoin() {
        messageHandler.sendMessage(messageHandler.obtainMessage(0, this));
    }

    /**
     * Slides the view from 200 px short of this layout's width to x = 10 over 300 ms. It then
     * fades the view over 700 ms and removes it from the layout.
     */
    private void showComingView(View view, String userId) {
        // 入场动画
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationX", getWidth() - 200, 10);
        translationAnim.setDuration(300);
        translationAnim.setRepeatCount(0);
        translationAnim.setInterpolator(new AccelerateInterpolator());
        translationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Forces full opacity as the slide begins, whatever alpha the view was built with.
                view.setAlpha(1);
            }

        });

        // 隐藏动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnim.setDuration(700);
        alphaAnim.setRepeatCount(0);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(view);
            }
        });

        alphaAnim.addUpdateListener((animation) -> {
            onFadeUpdate(alphaAnim, userId, animation);
        });

        AnimatorSet showSet = new AnimatorSet();
        // after(4500) adds a delay animator that starts with the set, and after(translationAnim)
        // adds a second dependency. The fade waits for both, so it begins about 4.5 s after start,
        // for a total of about 5.2 s on screen.
        showSet.play(alphaAnim).after(4500).after(translationAnim);
        showSet.start();
    }

    /**
     * Frees the showing slot once alpha falls to 0.5. Removing the update listeners first makes
     * this run only once per view.
     */
    private void onFadeUpdate(ObjectAnimator alphaAnim, String userId, ValueAnimator animation) {
        if ((float) animation.getAnimatedValue() <= 0.5f) {
            alphaAnim.removeAllUpdateListeners();
            showingUsers.remove(userId);
        }
    }

    private void unregisterAndStop() {
        EventBusUtils.unregister(this);

        scheduler.shutdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterAndStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage eventMessage) {
        if (eventMessage.getCode() == 10041) {
            String userId = (String) eventMessage.getData();

            // Ignores a repeat event for a user who is still queued.
            if (joinOrder.contains(userId)) return;

            String data = (String) eventMessage.getExtra();
            DecorateUserJoinInfo userJoinInfo = GsonHolder.fromJson(data, DecorateUserJoinInfo.class);

            // An empty payload is dropped before anything is queued.
            if (TextUtils.isEmpty(data)) return;

            joinOrder.add(userId);
            pendingUsers.put(userId, userJoinInfo);
        }

    }

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && msg.obj instanceof DecorateComingLayout) {
                // Skipped while a user is showing or nothing is queued; the next 300 ms tick tries
                // again.
                if (joinOrder.size() <= 0 || showingUsers.size() != 0)
                    return;

                // The id leaves the queue before the null check below. A user with no pending info
                // is therefore discarded, not retried.
                String userId = joinOrder.remove(0);
                DecorateUserJoinInfo toShow = pendingUsers.remove(userId);

                if (toShow == null) return;

                // Marks the slot busy so later ticks wait until onFadeUpdate or the no-view branch
                // frees it.
                showingUsers.put(userId, toShow);

                String userAvatar = toShow.getUserAvatar();

                View view = null;

                // 进了房间要播放座驾
                DecorateUserJoinInfo.VehicleBean vehicleBean = toShow.getVehicle();
                if (vehicleBean != null) {
                    List<Passenger> passengers = vehicleBean.getPassengerList();
                    String vehicleName = vehicleBean.getVehicleName();
                    view = ComingViewBuilder.createComingVehicleView(getContext(), DecorateComingLayout.this,
                            userAvatar, userId,
                            vehicleName,
                            passengers);
                }

                if (view != null) {
                    showComingView(view, userId);
                } else {
                    // No vehicle means no view, so the slot is released at once and the next tick
                    // can show the following user.
                    showingUsers.remove(userId);
                }
            }
        }
    };

}
