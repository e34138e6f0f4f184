// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); makes danmaku of a type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    DanmakuFactory() {
    }

    public BaseDanmaku createDanmaku(final int type, DanmakuContext context) {
        return new BaseDanmaku() {
            @Override
            public int getType() {
                return type;
            }
        };
    }
}
