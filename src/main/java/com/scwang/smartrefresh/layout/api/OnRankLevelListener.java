package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

/**
 * 请使用 {@link com.scwang.smartrefresh.layout.header.RankLevelHeader} 实现需求
 */

public interface OnRankLevelListener {

    /**
     * 进入等级定位
     *
     * @param layout 刷新布局 RefreshLayout
     */
    boolean onRankLevel(@NonNull RefreshLayout layout);

    /**
     * 获得等级高度
     * @return 定位高度
     */
    int getRankHeight();
}
