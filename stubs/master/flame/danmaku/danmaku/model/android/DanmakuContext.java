// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); the display settings of a DanmakuView.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext {
    /** Base on-screen time of a scrolling danmaku, before the speed factor. */
    private static final long BASE_SCROLL_DURATION_MS = 3800;

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
    private boolean duplicateMergingEnabled;
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    private BaseCacheStuffer cacheStuffer;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    /** Larger is slower: a scrolling danmaku stays 3.8 s times this factor. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        return this;
    }

    /** Most lines per danmaku type; a null map lifts the limits. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    /** Per danmaku type, whether items must not overlap; a null map allows overlap. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        preventOverlapping.clear();
        if (pairs != null) {
            preventOverlapping.putAll(pairs);
        }
        return this;
    }

    public boolean isPreventOverlappingEnabled() {
        return preventOverlapping.containsValue(Boolean.TRUE);
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public int getDanmakuStyle() {
        return danmakuStyle;
    }

    public long getScrollDuration() {
        return (long) (BASE_SCROLL_DURATION_MS * scrollSpeedFactor);
    }

    /** The most lines for type, or 0 when unlimited. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines != null ? lines : 0;
    }
}
