/*
 * Queues arrival notices for other users and shows them one at a time as views that slide in, stay
 * and fade out. Bus events with code 10024 add a user name and its join info to the pending list
 * and map. A single-thread scheduler posts a message every 300 ms to a main-looper handler, which
 * takes the oldest pending user only while nothing is showing. The pending and showing collections
 * are touched only on the main thread, since the scheduler thread does nothing but post messages.
 * Bus registration and the scheduler follow window attach and detach.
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

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.UserJoinInfo;
import com.velviria.feelsowarm.listen_component.util.ComingViewBuilder;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComingLayout extends FrameLayout {
    private ScheduledExecutorService scheduler;

    /**
     * Join info waiting to be shown, keyed by user name; pendingUsers holds the same names in
     * arrival order.
     */
    private Map<String, UserJoinInfo> pendingInfos = new HashMap<>();
    /**
     * Holds at most one entry, because the handler takes a new user only when this map is empty.
     */
    private Map<String, UserJoinInfo> showingInfos = new HashMap<>();
    private LinkedList<String> pendingUsers = new LinkedList<>();
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Matching both what and obj accepts only the ticks this layout posts.
            if (msg.what == 0 && msg.obj instanceof ComingLayout) {
                if (pendingUsers.size() > 0 && showingInfos.size() == 0) {
                    String userName = pendingUsers.remove(0);
                    UserJoinInfo info = pendingInfos.remove(userName);
                    // 展示
                    showingInfos.put(userName, info);
                    View view = ComingViewBuilder.createGuardComingView(getContext(), ComingLayout.this, userName, info);
                    if (view != null) {
                        showComingView(view, userName);
                    } else {
                        // If no view could be built the entry is dropped, so the next tick can
                        // show the following user.
                        showingInfos.remove(userName);
                    }
                }
            }
        }
    };

    public ComingLayout(@NonNull Context context) {
        this(context, null);
    }

    public ComingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bus registration and the scheduler are released in onDetachedFromWindow;
        // onAttachedToWindow starts them again after a detach.
        startScheduler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a scheduler that was shut down by a detach is restarted; on the first attach the
        // one from the constructor is still running.
        if (scheduler.isShutdown()) {
            startScheduler();
        }
    }

    private void startScheduler() {
        EventBusUtils.register(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1000 ms, then each one 300 ms after the previous tick
        // finishes.
        scheduler.scheduleWithFixedDelay(() -> tick(), 1000, 300, TimeUnit.MILLISECONDS);
    }


    private void tick() {
        handler.sendMessage(handler.obtainMessage(0, this));
    }

    private void showComingView(View view, String userName) {
        // Starts the view shifted down by the layout height minus 50 px and moves it into place
        // over 300 ms.
        ObjectAnimator inAnim = ObjectAnimator.ofFloat(view, "translationY", getHeight() - 50, 0);
        inAnim.setDuration(300);
        inAnim.setRepeatCount(0);
        inAnim.setInterpolator(new AccelerateInterpolator());
        inAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view is made fully opaque as it starts to move.
                view.setAlpha(1f);
            }
        });

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(700);
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is removed only after the fade has ended.
                removeView(view);
            }
        });
        animator.addUpdateListener(animatorArg -> onFadeProgress(animator, userName, animatorArg));

        AnimatorSet animatorSet = new AnimatorSet();
        // The fade must follow both a 3000 ms delay and the slide-in, and both of those start with
        // the set, so it runs from 3000 ms to 3700 ms.
        animatorSet.play(animator).after(3000).after(inAnim);
        animatorSet.start();
    }

    private void onFadeProgress(ObjectAnimator animator, String userName, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Once alpha falls to half, the user leaves showingInfos, which lets the next tick start
        // another notice while this one is still fading; removing the listener makes this run
        // once.
        if (value <= 0.5) {
            animator.removeAllUpdateListeners();
            showingInfos.remove(userName);
        }
    }


    private void stop() {
        EventBusUtils.unregister(this);
        scheduler.shutdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        if (message.getCode() == 10024) {
            String userName = (String) message.getData();
            UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(getContext());
            if (userInfo != null && userInfo.getUserName().equals(userName)) { // 避免本人收到自己的消息。
                return;
            }
            // A name that is already waiting is ignored, but a name whose notice is showing can be
            // queued again.
            if (pendingUsers.contains(userName)) return;
            String msg = message.getContent();
            UserJoinInfo info = null;
            // With no content a default info is built from the name; otherwise the content is
            // parsed as JSON, and a null result drops the event.
            if (TextUtils.isEmpty(msg)) {
                info = UserJoinInfo.create(userName);
            } else {
                info = GsonHolder.fromJson(msg, UserJoinInfo.class);
            }
            if (info == null) return;
            // The name from the event replaces any name held in the parsed content.
            info.setUserName(userName);
            pendingUsers.add(userName);
            pendingInfos.put(userName, info);
        }
    }

}
