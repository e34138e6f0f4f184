// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); this view runs a clock from start(), shows each danmaku from its time
// for the scroll duration (right to left, left to right, or fixed at the top or bottom, one line each
// up to the context's maximum lines), reports danmakuShown when one comes on and drawingFinished when
// the last one has gone, and reports clicks on danmaku to the click listener.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private static final long FRAME_MS = 16;
    private static final long FIXED_DURATION_MS = 3800;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Set<BaseDanmaku> shown = Collections.newSetFromMap(new IdentityHashMap<BaseDanmaku, Boolean>());
    private final Map<BaseDanmaku, RectF> onScreen = new IdentityHashMap<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final AndroidDisplayer.DisplayerConfig displayerConfig = new AndroidDisplayer.DisplayerConfig();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable tick = this::tick;

    private DrawHandler.Callback callback;
    private DanmakuContext danmakuContext;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean ticking;
    private long startUptime;
    private long downTime;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Kept for the API: this stand-in draws every frame directly. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * Takes the parser's danmaku and the settings, then reports prepared() on the main thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        danmakuContext = config;
        if (config != null) {
            displayerConfig.style = config.getDanmakuStyle();
        }
        if (parser != null) {
            parser.setConfig(config);
            IDanmakus initial = parser.getDanmakus();
            if (initial != null) {
                danmakus.addAll(initial.getCollection());
            }
        }
        prepared = true;
        mainHandler.post(() -> {
            if (prepared && callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        startUptime = SystemClock.uptimeMillis() - timer.currMillisecond;
        scheduleTick();
    }

    /** Milliseconds on the view's clock (0 before start()). */
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startUptime : timer.currMillisecond;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        danmakus.add(item);
        scheduleTick();
    }

    /** Redraws item; remeasure makes it measured again first. */
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        if (item != null && remeasure) {
            item.paintWidth = -1;
            item.paintHeight = -1;
        }
        invalidate();
    }

    public void clearDanmakusOnScreen() {
        BaseCacheStuffer stuffer = stuffer();
        for (BaseDanmaku item : new ArrayList<>(danmakus)) {
            if (stuffer != null) {
                stuffer.releaseResource(item);
            }
        }
        danmakus.clear();
        shown.clear();
        onScreen.clear();
        invalidate();
    }

    /** Stops the clock and drops every danmaku. */
    public void release() {
        started = false;
        prepared = false;
        ticking = false;
        mainHandler.removeCallbacks(tick);
        clearDanmakusOnScreen();
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
        setClickable(listener != null);
    }

    private BaseCacheStuffer stuffer() {
        return danmakuContext != null ? danmakuContext.getCacheStuffer() : null;
    }

    private long durationOf(BaseDanmaku item) {
        int type = item.getType();
        if (type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_SCROLL_LR) {
            return danmakuContext != null ? danmakuContext.getScrollDuration() : FIXED_DURATION_MS;
        }
        return FIXED_DURATION_MS;
    }

    private void scheduleTick() {
        if (started && !ticking) {
            ticking = true;
            mainHandler.post(tick);
        }
    }

    /** Advances the clock: brings danmaku on, takes finished ones off, and reports both. */
    private void tick() {
        ticking = false;
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        BaseCacheStuffer stuffer = stuffer();
        boolean removedAny = false;
        for (BaseDanmaku item : new ArrayList<>(danmakus)) {
            if (item.getTime() > now) {
                continue;
            }
            if (now - item.getTime() > durationOf(item)) {
                danmakus.remove(item);
                shown.remove(item);
                onScreen.remove(item);
                if (stuffer != null) {
                    stuffer.releaseResource(item);
                }
                removedAny = true;
                continue;
            }
            if (!item.isMeasured()) {
                measure(item, stuffer);
            }
            if (shown.add(item)) {
                if (stuffer != null) {
                    stuffer.prepare(item, false);
                }
                if (callback != null) {
                    callback.danmakuShown(item);
                }
            }
        }
        invalidate();
        if (removedAny && danmakus.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
        if (started && !danmakus.isEmpty() && !ticking) {
            ticking = true;
            mainHandler.postDelayed(tick, FRAME_MS);
        }
    }

    private void measure(BaseDanmaku item, BaseCacheStuffer stuffer) {
        if (stuffer != null) {
            stuffer.measure(item, textPaint, false);
            return;
        }
        applyTextStyle(item);
        CharSequence text = item.text != null ? item.text : "";
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        item.paintWidth = textPaint.measureText(text, 0, text.length());
        item.paintHeight = metrics.descent - metrics.ascent;
    }

    private void applyTextStyle(BaseDanmaku item) {
        float scale = danmakuContext != null ? danmakuContext.getScaleTextSize() : 1f;
        float size = item.textSize > 0 ? item.textSize
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(size * scale);
        textPaint.setColor(item.textColor != 0 ? item.textColor : Color.WHITE);
        if (displayerConfig.style == IDisplayer.DANMAKU_STYLE_SHADOW || displayerConfig.style == IDisplayer.DANMAKU_STYLE_DEFAULT) {
            textPaint.setShadowLayer(3, 0, 0, item.textShadowColor != 0 ? item.textShadowColor : Color.BLACK);
        } else {
            textPaint.clearShadowLayer();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onScreen.clear();
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        int width = getWidth();
        int height = getHeight();
        BaseCacheStuffer stuffer = stuffer();
        Map<Integer, Integer> rowsUsed = new HashMap<>();
        for (BaseDanmaku item : danmakus) {
            if (!shown.contains(item) || !item.isMeasured()) {
                continue;
            }
            long elapsed = now - item.getTime();
            float fraction = Math.min(1f, Math.max(0f, elapsed / (float) durationOf(item)));
            int type = item.getType();
            int row = rowsUsed.containsKey(type) ? rowsUsed.get(type) : 0;
            int maxLines = danmakuContext != null ? danmakuContext.getMaximumLines(type) : 0;
            int rows = maxLines > 0 ? maxLines : Math.max(1, (int) (height / Math.max(1f, item.paintHeight)));
            rowsUsed.put(type, row + 1);
            row %= rows;
            float x;
            float y;
            if (type == BaseDanmaku.TYPE_SCROLL_LR) {
                x = -item.paintWidth + fraction * (width + item.paintWidth);
                y = row * item.paintHeight;
            } else if (type == BaseDanmaku.TYPE_FIX_TOP) {
                x = (width - item.paintWidth) / 2;
                y = row * item.paintHeight;
            } else if (type == BaseDanmaku.TYPE_FIX_BOTTOM) {
                x = (width - item.paintWidth) / 2;
                y = height - (row + 1) * item.paintHeight;
            } else {
                x = width - fraction * (width + item.paintWidth);
                y = row * item.paintHeight;
            }
            if (stuffer != null) {
                stuffer.drawDanmaku(item, canvas, x, y, false, displayerConfig);
            } else if (item.text != null) {
                applyTextStyle(item);
                canvas.drawText(item.text, 0, item.text.length(), x, y - textPaint.getFontMetrics().ascent, textPaint);
            }
            onScreen.put(item, new RectF(x, y, x + item.paintWidth, y + item.paintHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            for (Map.Entry<BaseDanmaku, RectF> entry : onScreen.entrySet()) {
                if (entry.getValue().contains(event.getX(), event.getY())) {
                    hits.addItem(entry.getKey());
                }
            }
            boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
            if (hits.isEmpty()) {
                clickListener.onViewClick(this);
            } else if (longPress) {
                clickListener.onDanmakuLongClick(hits);
            } else {
                clickListener.onDanmakuClick(hits);
            }
            performClick();
            return true;
        }
        return true;
    }
}
