/*
 * FrameLayout that shows incoming RewardNotify events as animated banners, one at a time in
 * arrival order. Construction registers it on EventBus, whose main-thread subscriber appends to
 * pendingNotifies, and starts a single-thread scheduler that every 300ms, after a first 1s wait,
 * posts a message to a main-looper handler. The handler moves the head of the queue to
 * shownNotifies only while nothing is shown, inflates a banner for the reward type, then slides it
 * in, holds it, fades it and removes it. setActivity must be called before middle or big banners
 * appear, and release must be called to unregister and stop the scheduler.
 */
package com.velviria.feelsowarm.listen.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.listen.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mmc.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardLayout extends FrameLayout {
    /**
     * Held weakly so the layout does not keep the Activity alive; used for loading avatars.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Produces the periodic ticks; its thread never touches views itself.
     */
    private ScheduledExecutorService animationExecutor;
    private boolean[] slotOccupied = new boolean[]{false, false, false};
    private int[] slotCounters = new int[]{0, 0, 0};

    /**
     * Fixed heights in pixels for small and middle banners; big banners wrap their content.
     */
    private final int smallItemHeight = DensityUtil.dp2px(24);
    private final int middleItemHeight = DensityUtil.dp2px(36);
    private final int bigItemHeight = DensityUtil.dp2px(46);
    private final int itemGap = DensityUtil.dp2px(40);

    /**
     * Notices waiting to be shown; touched only on the main thread, by the subscriber and the
     * handler.
     */
    private LinkedList<RewardNotify> pendingNotifies = new LinkedList<>();
    /**
     * Holds the notice currently on screen; while it is non-empty no new banner starts.
     */
    private LinkedList<RewardNotify> shownNotifies = new LinkedList<>();

    public RewardLayout(@NonNull Context context) {
        this(context, null);
    }

    public RewardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scheduling starts as soon as the view is constructed, whether or not it is attached to a
        // window.
        initScheduler();
    }

    private void initScheduler() {
        EventBusHelper.register(this);
        animationExecutor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay each tick comes 300ms after the previous one finished; the first
        // comes after 1000ms.
        animationExecutor.scheduleWithFixedDelay(() -> {
            tick();
        }, 1000, 300, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        // Runs on the executor thread and hands off to the main-looper handler, so the queues and
        // views are only touched on the main thread.
        messageHandler.sendMessage(messageHandler.obtainMessage(0, this));
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @SuppressLint("InflateParams")
    private View createItemView(RewardNotify notify) {
        View view = null;
        if (notify.getRewardType() == 1) {
            view = View.inflate(getContext(), R.layout.listen_reward_item_small, null);
            TextView from = view.findViewById(R.id.listen_reward_item_small_from);
            from.setText(notify.getRewardSender());
            TextView to = view.findViewById(R.id.listen_reward_item_small_to);
            to.setText(notify.getRewardReceiver());
            TextView number = view.findViewById(R.id.listen_reward_item_small_number);
            number.setText(String.valueOf(notify.getRewardCoin()));

            if (notify.getRewardReceiverRole() == 1) {
                to.setText("");
            }

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, smallItemHeight);
            addView(view, params);
        } else if (notify.getRewardType() == 2) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_reward_item_middle, null);
            ImageView image = view.findViewById(R.id.listen_reward_item_middle_head);
            // activityRef is null if setActivity was never called, so it must be set before a type
            // 2 or 3 notice arrives.
            ImageLoader.getInstance().loadImage(activityRef.get(), notify.getSenderAvatar(), image, R.drawable.base_default_user_circle);
            TextView from = view.findViewById(R.id.listen_reward_item_middle_from);
            from.setText(notify.getRewardSender());
            TextView to = view.findViewById(R.id.listen_reward_item_middle_to);
            to.setText(notify.getRewardReceiver());
            TextView number = view.findViewById(R.id.listen_reward_item_middle_number);
            number.setText(String.valueOf(notify.getRewardCoin()));

            if (notify.getRewardReceiverRole() == 1) {
                to.setText("");
            }
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, middleItemHeight);
            addView(view, params);
        } else if (notify.getRewardType() == 3) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_reward_item_big, null);
            ImageView image = view.findViewById(R.id.listen_reward_item_big_head);
            ImageLoader.getInstance().loadImage(activityRef.get(), notify.getSenderAvatar(), image, R.drawable.base_default_user_circle);
            TextView from = view.findViewById(R.id.listen_reward_item_big_from);
            from.setText(notify.getRewardSender());
            TextView to = view.findViewById(R.id.listen_reward_item_big_to);
            to.setText(String.format("", notify.getRewardReceiver()));
            TextView number = view.findViewById(R.id.listen_reward_item_big_number);
            number.setText(String.valueOf(notify.getRewardCoin()));

            if (notify.getRewardReceiverRole() == 1) {
                to.setText(String.format("", ""));
            }
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            addView(view, params);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(RewardNotify notify) {
        pendingNotifies.add(notify);
    }

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 0 with this layout as obj is the tick message; other messages are ignored.
            if (msg.what == 0 && msg.obj instanceof RewardLayout) {
                if (pendingNotifies.size() > 0) {
                    // A new banner starts only after the previous one has cleared shownNotifies.
                    if (shownNotifies.size() == 0) {
                        final RewardNotify notify = pendingNotifies.get(0);
                        shownNotifies.add(notify);
                        pendingNotifies.remove(0);
                        final View view = createItemView(notify);
                        if (view != null) {
                            animateItem(view, notify);
                        }
                    }
                }
            }
        }
    };

    /**
     * Plays slide-in, hold and fade as one AnimatorSet. translationX runs from 200px short of the
     * layout's width to 45px in 300ms with acceleration. The fade waits for both the 2500ms delay
     * and the slide, which run side by side, so it starts about 2500ms in, lasts 700ms, and its
     * end removes the view.
     */
    private void animateItem(final View view, final RewardNotify notify) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", getWidth() - 200, 45);
        translation.setDuration(300);
        translation.setRepeatCount(0);
        translation.setInterpolator(new AccelerateInterpolator());
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Alpha is reset to 1 as the slide starts so the banner is visible while it moves.
                view.setAlpha(1f);
                // For type 3 the banner's Lottie view is also worked here and set to GONE from the
                // end listener registered on it.
                if (notify.getRewardType() == 3) {
                    final LottieAnimationView animationView = view.findViewById(R.id.listen_reward_anim);
                    animationView.b();
                    animationView.a(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animationView.setVisibility(GONE);
                            animationView.c();
                        }
                    });
                }
            }
        });
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alpha.setDuration(700);
        alpha.setRepeatCount(0);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the view once the fade ends keeps finished banners from piling up in
                // the layout.
                removeView(view);
            }
        });
        // When alpha reaches 0.5, about halfway through the fade, the notice leaves shownNotifies
        // so the next tick can start the next banner while this one is still fading; the listener
        // removes itself so this runs only once.
        alpha.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (value <= 0.5f) {
                alpha.removeAllUpdateListeners();
                shownNotifies.remove(notify);
                if (view.getTag() instanceof Integer) {
                    int index = (Integer) view.getTag();
                    slotOccupied[index] = false;
                    slotCounters[index] = 0;
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).after(2500).after(translation);
        set.start();
    }


    /**
     * Must be called when the host goes away, otherwise EventBus keeps this subscriber and the
     * scheduler thread keeps posting ticks. It also needs setActivity to have been called, since
     * activityRef is cleared here.
     */
    public void release() {
        EventBusHelper.unregister(this);
        animationExecutor.shutdown();
        activityRef.clear();
    }
}
