// Replacement for the unserved library SmartRefreshLayout 1.1.0 (the app's fork with "rank level" for the
// second floor): the layout's operations that headers and footers may call.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel setState(RefreshState state);

    /** open (spinner to rankHeight, state RankLevel) or close (spinner back to 0) the second floor */
    RefreshKernel startRankLevel(boolean open, int rankHeight);

    /** duration (ms) of the second-floor animations */
    RefreshKernel requestFloorDuration(int duration);

    /** whether touch events go to the given header/footer before the layout handles them */
    RefreshKernel requestNeedTouchEventFor(RefreshInternal internal, boolean request);
}
