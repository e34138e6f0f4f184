// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); an ordered set of danmaku.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    BaseDanmaku last();

    int size();

    boolean isEmpty();

    /** The danmaku in order. */
    Collection<BaseDanmaku> getCollection();
}
