/*
 * Shows live-room notices one at a time as single-line custom-view danmaku in a DanmakuView.
 * setupContext must run before addDanmaku, because it builds the DanmakuContext, the item factory
 * and the view preparation. addDanmaku stores the data in a tag map and queues the item in
 * pendingDanmakus, showing it at once only when nothing else is pending. showDanmaku then posts
 * the item to the main thread, where postDanmaku adds it to the view. DrawHandler callbacks do the
 * rest: prepared starts the view, danmakuShown reveals the bar, and drawingFinished drops the
 * finished head, shows the next one and hides the bar. A separate PublishSubject pipeline, with
 * one-at-a-time requests and a delay, is wired up in the constructor.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.listen_component.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import oms.mmc.util.LogUtils;

/**
 * 直播间通知栏
 */
public class LiveNoticeBarHelper implements DrawHandler.Callback {

    /**
     * Null until setupContext runs; addDanmaku and setupDanmakuView both dereference it.
     */
    private DanmakuContext danmakuContext;
    private DanmakuView danmakuView;
    private ConstraintLayout noticeLayout;
    private View hintView;
    /**
     * Holds the end of an 800 ms click lockout, not the time of the last click.
     */
    private long lastClickTime;
    /**
     * 0 means the next subject item is shown at once. It becomes 7000 after an immediate show and
     * is reset to 0 by drawingFinished.
     */
    private int delayMillis = 0;
    private OnDanmuClickListener clickListener;
    /**
     * Captured in onSubscribe; it is used to request one item at a time and is cancelled in
     * releaseView.
     */
    private Subscription subscription;

    /**
     * Bound to the main looper so that postDanmaku touches the view on the UI thread, whichever
     * thread calls showDanmaku.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 待显示的弹幕队列
     */
    private List<BaseDanmaku> pendingDanmakus = new ArrayList<>();

    /**
     * The DanmakuContext is not built here; callers must call setupContext separately before
     * adding items.
     */
    public LiveNoticeBarHelper(ConstraintLayout noticeLayout, DanmakuView danmakuView, View hintView) {
        this.noticeLayout = noticeLayout;
        this.danmakuView = danmakuView;
        this.hintView = hintView;

        // 这个流程，需要配合 delayMillis 使用
        setupSubject();
    }

    private PublishSubject<BaseDanmaku> subject;

    private void setupSubject() {
        subject = PublishSubject.create();
        // The trampoline schedulers run the subscriber on the emitting thread, so the Thread.sleep
        // in onDanmaku blocks whichever thread feeds the subject. BUFFER and onBackpressureBuffer
        // hold emissions that arrive while one is being handled. Because subscription runs
        // synchronously, subscription is already set when the constructor returns.
        subject.toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline())
                .onBackpressureBuffer()
                .subscribe(new Subscriber<BaseDanmaku>() {

                    @Override
                    public void onNext(BaseDanmaku item) {
                        onDanmaku(item);
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        LogUtils.log("[Test Danmu] onSubscribe");
                        // Requesting one item means each item is delivered only after the previous
                        // one has requested the next.
                        s.request(1);
                        subscription = s;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.log("[Test Danmu] onError!");
                        subscription.request(1);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.log("[Test Danmu] onComplete!");
                    }

                    /**
                     * 发送弹幕，非首条弹幕需先等待 delayMillis。
                     */
                    public void onDanmaku(BaseDanmaku danmaku) {
                        // The first item shows at once and raises the delay to 7000 ms; later
                        // items sleep first. For example, with three items emitted together, they
                        // appear at about 0 s, 7 s and 14 s, unless drawingFinished resets the
                        // delay to 0 in between.
                        if (delayMillis > 0) {
                            try {
                                Thread.sleep(delayMillis);
                                LogUtils.log("[Test Danmu] 真正发弹幕在onNext 1!");
                                showDanmaku(danmaku);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block requests the next item even when the sleep is
                                // interrupted; in that case the interrupted item is not shown.
                                subscription.request(1);
                            }
                        } else {
                            LogUtils.log("[Test Danmu] 真正发弹幕在onNext 2!");
                            showDanmaku(danmaku);
                            delayMillis = 7000;
                            subscription.request(1);
                        }
                    }
                });
    }

    /**
     * 设置弹幕视图。
     */
    private void setupDanmakuView() {
        if (danmakuView != null) {
            // Registers this helper as the DrawHandler.Callback, so prepared, danmakuShown and
            // drawingFinished fire.
            danmakuView.setCallback(this);
            danmakuView.enableDanmakuDrawingCache(true);
            // The parser yields an empty set, so the view starts with nothing and every item is
            // added live through postDanmaku.
            danmakuView.prepare(new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, danmakuContext);

            danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // When several items are hit, the last one in the set is reported.
                    BaseDanmaku danmu = danmakus.last();
                    long time = System.currentTimeMillis();
                    // Debounce: an accepted click sets a lockout until 800 ms later, even when no
                    // listener is set. For example, a click at 10000 locks until 10800, so a click
                    // at 10500 returns false and one at 10900 is handled.
                    if (lastClickTime > time) {
                        return false;
                    } else {
                        lastClickTime = time + 800;
                    }
                    if (clickListener != null) {
                        clickListener.onItemClick(danmu);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(master.flame.danmaku.controller.IDanmakuView view) {
                    return false;
                }
            });
        }
    }

    public void setOnDanmuClickListener(OnDanmuClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 创建弹幕配置并准备弹幕视图
     */
    @SuppressLint("UseSparseArrays")
    public void setupContext() {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // 最大的行数为 1
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 1);
        // Overlapping is prevented for all four scroll and fixed types, and scroll-right-to-left
        // is also limited to one line.
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Items are drawn by DanmakuStuffer from an inflated layout rather than as plain text,
        // with no outline style, a scroll speed factor of 2 and text scale 1.
        danmakuContext = DanmakuContext.create();
        danmakuContext
                .setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2f)
                .setScaleTextSize(1f)
                .setDuplicateMergingEnabled(false)
                .setCacheStuffer(new DanmakuStuffer(), null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .isPreventOverlappingEnabled();
        // 开始摆放控件
        setupDanmakuView();
    }

    /**
     * Required by DrawHandler.Callback; timer ticks need no handling here.
     */
    @Override
    public void updateTimer(DanmakuTimer timer) {

    }

    /**
     * 将新的弹幕加进去，如果是第一个元素，就显示出这个弹幕.
     */
    public void addDanmaku(String id, String type, String content, String gift, int isPayRoom) {
        // The item's own text, size and colors are emptied because DanmakuStuffer draws the
        // content from the tag map instead.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        danmaku.isLive = true;
        danmaku.text = "";
        danmaku.textSize = 0;
        danmaku.textColor = 0;
        danmaku.textShadowColor = 0;

        Map<String, String> tags = new HashMap<>();
        tags.put("KEY_CONTENT", content);
        tags.put("KEY_PAY_ROOM", String.valueOf(isPayRoom));
        tags.put("KEY_GIFT", gift);
        tags.put("KEY_ID", id);
        tags.put("KEY_TYPE", type);
        // Tag slot 0 carries the map that showDanmaku, danmakuShown and bindHolder read;
        // releaseResource clears it.
        danmaku.setTag(0, tags);

        // The head of pendingDanmakus is the item on screen, so a new item is shown directly only
        // if the list was empty before. For example, add A (size 1, shown), then add B (size 2,
        // waits); when A finishes, drawingFinished removes A and shows B.
        pendingDanmakus.add(danmaku);
        if (pendingDanmakus.size() == 1) {
            showDanmaku(danmaku);
        }
    }

    /**
     * Shows the head without removing it; removal happens only in drawingFinished.
     */
    public void showNext() {
        if (pendingDanmakus.isEmpty()) {
            return;
        }
        showDanmaku(pendingDanmakus.get(0));
    }

    public void addNotice(String text, String gift) {
        // A notice uses id "1", type "live" and a pay-room flag of 0.
        addDanmaku("1", "live", text, gift, 0);
    }

    /**
     * 在主线程显示条目.
     */
    private void showDanmaku(BaseDanmaku danmaku) {
        Map<String, String> tags = (Map<String, String>) danmaku.getTag(0);
        // An item without a tag map never reaches the view.
        if (tags != null) {
            String content = tags.get("KEY_CONTENT");
            String gift = tags.get("KEY_GIFT");
            mainHandler.post(() -> postDanmaku(content, gift, danmaku));
        }
    }

    /**
     * 把内容发送出去
     */
    private void postDanmaku(String content, String gift, BaseDanmaku danmaku) {
        LogUtils.log(String.format("[Test Danmu] 发送弹幕content: %s, gift: %s", content, gift));
        // After releaseView has nulled the view, posted items are dropped.
        if (danmakuView == null) {
            return;
        }
        // Stamping the view's current time makes the item due immediately instead of at the time
        // it was created.
        danmaku.setTime(danmakuView.getCurrentTime());
        danmakuView.addDanmaku(danmaku);
    }

    @Override
    public void prepared() {
        // Playback starts once the view has finished preparing.
        danmakuView.start();
    }

    @Override
    public void danmakuShown(BaseDanmaku danmaku) {
        Map<String, String> tags = (Map<String, String>) danmaku.getTag(0);
        String content = tags.get("KEY_CONTENT");
        String gift = tags.get("KEY_GIFT");
        LogUtils.log("[Test Danmu] danmakuShown");
        // Only an INVISIBLE view is revealed; a GONE layout or hint stays GONE.
        if (noticeLayout.getVisibility() == View.INVISIBLE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        if (hintView.getVisibility() == View.INVISIBLE) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 一条绘制结束，就显示下一条。
     */
    @Override
    public void drawingFinished() {
        LogUtils.log("[Test Danmu] drawingFinished");

        // The delay is reset so the next subject item shows without waiting. The finished head is
        // then removed before showNext, otherwise showNext would repost the same item. showNext
        // only posts to the main handler, so the hiding below happens first and the next item's
        // danmakuShown makes the bar visible again.
        delayMillis = 0;
        if (!pendingDanmakus.isEmpty()) {
            pendingDanmakus.remove(0);
        }
        showNext();
        noticeLayout.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
    }

    public void onDestroyView() {
    }

    public void releaseView() {
        // Stops the subject pipeline; it relies on subscription having been set during
        // construction.
        subscription.cancel();

        if (danmakuView != null) {
            danmakuView.release();
            // Nulling the view turns later postDanmaku calls into no-ops.
            danmakuView = null;
        }
    }

    /**
     * Clears the screen and the pending list, hides the bar and re-registers the callback. It
     * dereferences danmakuView, so it must not run after releaseView.
     */
    public void reset() {
        noticeLayout.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        danmakuView.clearDanmakusOnScreen();
        pendingDanmakus.clear();
        danmakuView.setCallback(this);
    }

    /**
     * 自定义View的缓存内容
     */
    private class DanmakuStuffer extends ViewCacheStuffer {

        /**
         * The library calls this and onBindViewHolder; each delegates to a typed helper below.
         */
        @Override
        public ViewCacheStuffer.ViewHolder onCreateViewHolder(int viewType) {
            return inflateHolder(viewType);
        }

        @Override
        public void onBindViewHolder(int viewType, ViewCacheStuffer.ViewHolder viewHolder, BaseDanmaku danmaku, AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint) {
            bindHolder(viewType, (TagViewHolder) viewHolder, danmaku, displayerConfig, paint);
        }

        /**
         * Each holder is inflated from the single-line item layout, using the view's context.
         */
        public TagViewHolder inflateHolder(int viewType) {
            final View view = View.inflate(danmakuView.getContext(), R.layout.item_single_line_danmu, null);
            return new TagViewHolder(view);
        }

        public void bindHolder(int viewType, TagViewHolder viewHolder, BaseDanmaku danmaku, AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint) {
            Map<String, String> tags = (Map<String, String>) danmaku.getTag(0);
            // Binding is skipped when the tag was already cleared by releaseResource.
            if (tags == null) {
                return;
            }
            String content = tags.get("KEY_CONTENT");
            String gift = tags.get("KEY_GIFT");
            viewHolder.contentView.setText(content);
            viewHolder.giftView.setText(gift);
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            super.releaseResource(danmaku);
            // Drops the tag map once the library releases the item's cached resources.
            danmaku.setTag(0, null);
        }

        @Override
        public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
            super.prepare(danmaku, fromWorkerThread);

            // 预加载时刷新弹幕，使其重新测量和绘制
            if (danmakuView != null) {
                danmakuView.invalidateDanmaku(danmaku, true);
            }
        }
    }

    /**
     * 自定义容器类
     */
    private class TagViewHolder extends ViewCacheStuffer.ViewHolder {

        /**
         * Both text views come from the single-line item layout, looked up by id in the
         * constructor.
         */
        private final TextView contentView;
        private final TextView giftView;

        public TagViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            giftView = itemView.findViewById(R.id.tv_gift);
        }

    }

    /**
     * The listener receives the BaseDanmaku whose tag slot 0 holds the id, type, content, gift and
     * pay-room values.
     */
    public interface OnDanmuClickListener {
        void onItemClick(BaseDanmaku danmaku);
    }
}
