// Replacement for the unserved library SmartRefreshLayout 1.1.0 (the app's fork, whose "two level" states are
// called "rank level"): the states the layout passes through while pulling, refreshing and loading.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToRankLevel,
    RankLevelReleased,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    RankLevel,
    RefreshFinish,
    LoadFinish,
    RankLevelFinish,
    RankLevelPullDownToRefresh,
    RankLevelReleaseToRefresh,
    RankLevelRefreshing
}
