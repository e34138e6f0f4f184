// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); the drawing set-up handed to cache stuffers.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {
    private AndroidDisplayer() {
    }

    public static class DisplayerConfig {
        /** One of IDisplayer's DANMAKU_STYLE_* values. */
        public int style;

        public DisplayerConfig() {
        }
    }
}
