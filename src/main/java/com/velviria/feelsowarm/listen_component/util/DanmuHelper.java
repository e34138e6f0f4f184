/*
 * Plays notice items one at a time as a horizontal scroll in a MarqueeTextView. enqueue turns each
 * model into a BaseDanmu and appends it to a FIFO queue, then starts playback only when nothing is
 * playing. playNext binds the queue head to the view and startAnimator drives its x-offset with a
 * ValueAnimator. When the animation ends, the item is marked finished and playNext is called
 * again, which chains items until the queue is empty and the views are hidden. isPlaying,
 * currentDanmu and the animator are the shared state that ties enqueue, playNext and
 * cancelAnimator together.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel;
import com.velviria.feelsowarm.listen_component.bean.BaseDanmu;
import com.velviria.feelsowarm.listen_component.view.MarqueeTextView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.LinkedList;

/**
 * 跑马灯播报
 */
public class DanmuHelper {
 
    /**
     * FIFO queue: enqueue appends at the tail and playNext removes from the head.
     */
    private LinkedList<BaseDanmu> pendingDanmus = new LinkedList<>();
    private ConstraintLayout container;
    private MarqueeTextView marqueeView;
    private View indicatorView;
    private ValueAnimator animator;
    private BaseDanmu currentDanmu;
    /**
     * When false, offsets keep advancing but the view is not invalidated, so playback timing
     * carries on while drawing is paused.
     */
    private boolean redrawEnabled = true;
    /**
     * True from startAnimator until the queue drains or cancelAnimator runs; enqueue reads it to
     * decide whether to start playback.
     */
    private boolean isPlaying;

    private OnDanmuClickListener clickListener;
 
    public DanmuHelper(ConstraintLayout container, MarqueeTextView marqueeView, View indicatorView) {
        this.container = container;
        this.marqueeView = marqueeView;
        this.indicatorView = indicatorView;
        this.marqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                // A click is forwarded only when both a listener and a bound item exist.
                if (clickListener != null && currentDanmu != null) {
                    clickListener.onItemClick(currentDanmu);
                }
            }
        });
    }
 
    public void enqueue(BaseAllChannelNoticeModel model) {
        BaseDanmu danmu = new BaseDanmu();
        danmu.put("KEY_CONTENT", model.getContent());
        danmu.put("KEY_PAY_ROOM", String.valueOf(model.getIs_pay_room()));
        danmu.put("KEY_GIFT", model.getGift());
        danmu.put("KEY_ID", model.getData_id());
        danmu.put("KEY_TYPE", model.getType());
        danmu.setContent(model.getContent());
        danmu.setGiftName(model.getGift());
 
        pendingDanmus.add(danmu);
 
        // 如果没有正在播放的项，直接开始播放
        if (!isPlaying) {
            playNext();
        }
    }
 
    /**
     * 播放下个元素
     */
    public void playNext() {
        // 当前项尚未播放完，重新开始它的动画
        if (currentDanmu != null && !currentDanmu.isFinish()) {
            startAnimator();
            return;
        }
 
        // An empty queue ends playback: isPlaying is cleared so the next enqueue restarts it, and
        // the views are hidden.
        if (pendingDanmus.isEmpty()) {
            isPlaying = false;
            setViewsVisible(false);
            return;
        }
 
        currentDanmu = pendingDanmus.removeFirst();
        if (currentDanmu == null) {
            isPlaying = false;
            setViewsVisible(false);
            return;
        }
 
        marqueeView.setDanmu(currentDanmu);
 
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        startAnimator();
 
        setViewsVisible(true);
    }
 
    // 开启当前项的动画
    private void startAnimator() {
        // The offset runs linearly from 0 to minus the item width over a fixed 7000 ms. For
        // example, a width of 1400 gives -1400 at the end, about 200 per second, so wider items
        // move faster.
        animator = ValueAnimator.ofInt(0, -(int) currentDanmu.getTotalWidth());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(7000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                currentDanmu.setOffsetX(offset);
 
                if (!redrawEnabled) return;
                marqueeView.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The item is marked finished before playNext is called, so playNext advances to
                // the next item instead of replaying this one.
                currentDanmu.setFinish(true);
                playNext();
            }
        });
 
        // Set here so that both fresh and replayed items count as playing.
        isPlaying = true;
        animator.start();
    }
 
    private void setViewsVisible(boolean visible) {
        // If any of the three views is missing, visibility is left unchanged.
        if (container == null || indicatorView == null || marqueeView == null) return;
 
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        indicatorView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        marqueeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
 
    public void pauseRedraw() {
        redrawEnabled = false;
    }
 
    public void resumeRedraw() {
        redrawEnabled = true;
    }
 
    /**
     * Listeners are removed before cancel so onAnimationEnd does not run: the item stays
     * unfinished and nothing chains to the next item. isPlaying is cleared even when no animator
     * was running.
     */
    public void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        isPlaying = false;
    }
 
    public void setOnDanmuClickListener(OnDanmuClickListener listener) {
        this.clickListener = listener;
    }
 
    public interface OnDanmuClickListener {
        void onItemClick(BaseDanmu danmu);
    }
}
