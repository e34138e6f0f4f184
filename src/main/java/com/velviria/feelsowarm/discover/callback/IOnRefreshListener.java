package com.velviria.feelsowarm.discover.callback;

/**
 * 发现列表页面展示状态
 */

public interface IOnRefreshListener {
    /**
     * 下拉刷新
     */
    void onRefresh();

    /**
     * 加载更多
     */
    void onLoadMore();

    /**
     * 等级刷新
     */
    void onRankLevelRefresh();

    /**
     * 刷新数据结束
     */
    void onRankLevelFinish();
}
