// Replacement for the unserved library SmartRefreshLayout 1.1.0 (the app's fork, whose "two level" states are
// called "rank level"): the states the layout passes through while pulling, refreshing and loading.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(0, false, false, false, false, false),
    PullDownToRefresh(1, true, false, false, false, false),
    PullUpToLoad(2, true, false, false, false, false),
    PullDownCanceled(1, false, false, false, false, false),
    PullUpCanceled(2, false, false, false, false, false),
    ReleaseToRefresh(1, true, false, false, false, true),
    ReleaseToLoad(2, true, false, false, false, true),
    ReleaseToRankLevel(1, true, false, false, false, true),
    RankLevelReleased(1, false, false, false, false, false),
    RefreshReleased(1, false, false, false, false, false),
    LoadReleased(2, false, false, false, false, false),
    Refreshing(1, false, true, false, false, false),
    Loading(2, false, true, false, false, false),
    RankLevel(1, false, true, false, false, false),
    RefreshFinish(1, false, false, true, false, false),
    LoadFinish(2, false, false, true, false, false),
    RankLevelFinish(1, false, false, true, false, false),
    RankLevelPullDownToRefresh(1, true, false, false, true, false),
    RankLevelReleaseToRefresh(1, true, false, false, true, true),
    RankLevelRefreshing(1, false, true, false, true, false);

    public final boolean isHeader;
    public final boolean isFooter;
    public final boolean isDragging;
    public final boolean isOpening;
    public final boolean isFinishing;
    public final boolean isRankLevel;
    public final boolean isReleaseToOpening;

    RefreshState(int role, boolean dragging, boolean opening, boolean finishing, boolean rankLevel, boolean releaseToOpening) {
        this.isHeader = role == 1;
        this.isFooter = role == 2;
        this.isDragging = dragging;
        this.isOpening = opening;
        this.isFinishing = finishing;
        this.isRankLevel = rankLevel;
        this.isReleaseToOpening = releaseToOpening;
    }
}
