// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); supplies the danmaku a view starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;
    private IDanmakus danmakus;

    protected abstract IDanmakus parse();

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    /** The parsed danmaku (parse() runs once). */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
