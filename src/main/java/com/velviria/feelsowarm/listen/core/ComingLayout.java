/*
 * Shows "name 进来了" banners one at a time inside a frame layout. Names arrive on the main thread
 * through an EventBus subscription and queue in pendingNames without duplicates. A single-thread
 * scheduler posts a tick to a main-looper handler every 300 ms after a 1 s start delay. On a tick,
 * if nothing is showing, the handler moves the first pending name into showingNames, adds a
 * TextView and animates it: slide in, hold, then fade and remove. destroy must be called to
 * unregister from EventBus and stop the scheduler.
 */
package com.velviria.feelsowarm.listen.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.live.LiveFragment;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 依次显示“某某进来了”的提示
 */
public class ComingLayout extends FrameLayout {

    /**
     * 纷纷来了
     */
    private LinkedList<String> pendingNames = new LinkedList<>();
    /**
     * 显示的条目
     */
    private LinkedList<String> showingNames = new LinkedList<>();
    /**
     * Only posts ticks from its own thread; all list and view work runs on the main looper, so
     * both lists are touched from one thread.
     */
    private ScheduledExecutorService scheduler;

    public ComingLayout(@NonNull Context context) {
        this(context, null);
    }

    public ComingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        EventBusHelper.register(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The delay counts from the end of one tick to the start of the next; sendTick only
        // enqueues a message, so ticks come about every 300 ms.
        scheduler.scheduleWithFixedDelay(() -> sendTick(), 1000, 300, TimeUnit.MILLISECONDS);
    }

    private void sendTick() {
        // Passes this view as msg.obj so that the handler's instanceof check accepts the message.
        handler.sendMessage(handler.obtainMessage(0, this));
    }

    /**
     * 创建View
     *
     * @param name
     */
    private View createItemView(String name) {
        // The view is added at the layout's left edge, so its horizontal position comes entirely
        // from the translationX animation.
        TextView childView = new TextView(getContext());
        childView.setText(name.concat(" ").concat("进来了"));
        childView.setBackgroundResource(R.drawable.listen_coming_item_bg);
        childView.setTextColor(Color.WHITE);
        childView.setGravity(Gravity.CENTER);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        childView.setPadding(DensityUtil.dp2px(15), 0, DensityUtil.dp2px(15), 0);
        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(26));
        childParams.gravity = Gravity.CENTER_VERTICAL;
        addView(childView, childParams);
        return childView;
    }

    /**
     * 在父控件中显示一个动画的item
     *
     * @param target 目标view
     */
    private void animateItem(View target, String name) {
        //1、动画从右侧移动进来
        ObjectAnimator animHide = ObjectAnimator.ofFloat(target, "translationX", getWidth() - 200, 45);
        // The slide runs from x = getWidth() - 200 to x = 45; for a width of 1080 that is 880 down
        // to 45 over 300 ms.
        animHide.setDuration(300);
        animHide.setRepeatCount(0);
        animHide.setInterpolator(new AccelerateInterpolator());
        animHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setAlpha(1f);
            }
        });
        //2、2s中后开始收起来
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        alphaAnim.setDuration(700);
        alphaAnim.setRepeatCount(0);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(target);
            }
        });
        alphaAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            // At alpha 0.5, partway through the 700 ms fade, the name leaves showingNames, so the
            // next tick can start a banner while this one is still fading; the listener removes
            // itself so this runs once.
            if (alpha <= 0.5) {
                alphaAnim.removeAllUpdateListeners();
                //处理完成，可以继续展示下一个了
                showingNames.remove(name);
            }
        });
        //组合动画，顺序执行
        AnimatorSet animHideToShow = new AnimatorSet();
        // alphaAnim waits for both the 2000 ms delay and animHide, which start together, so the
        // fade begins 2000 ms after start and the view is removed at about 2700 ms.
        animHideToShow.play(alphaAnim).after(2000).after(animHide);
        animHideToShow.start();
    }

    /**
     * Stops further ticks and event delivery; messages already posted to the handler may still run
     * afterwards.
     */
    public void destroy() {
        EventBusHelper.unregister(this);
        scheduler.shutdown();
    }

    /**
     * 上传至handler中进行执行
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Object object = msg.obj;
                if (object instanceof ComingLayout) {
                    // Starts a banner only when none is showing, so two banners overlap only
                    // during the tail of a fade; with an empty queue the tick does nothing.
                    if (pendingNames.size() > 0 && showingNames.size() == 0) {
                        String name = pendingNames.get(0);
                        showingNames.add(name);
                        pendingNames.remove(0);
                        View createView = createItemView(name);
                        if (createView != null) {
                            animateItem(createView, name);
                        }
                    }
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // The data is cast to String, so a matching event that carries any other type throws
        // ClassCastException.
        if (message.getSender() instanceof LiveFragment && message.getAction() != null && message.getAction().equals("action_user_join_show_animation")) {
            String userName = (String) message.getData();
            // A name that is already waiting is not queued twice, but a name that is currently
            // showing can be queued again.
            if (!pendingNames.contains(userName)) {
                pendingNames.add(userName);
            }
        }
    }
}
