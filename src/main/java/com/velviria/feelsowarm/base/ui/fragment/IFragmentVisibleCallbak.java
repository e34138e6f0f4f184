/*
 * Callbacks a fragment gets as its visibility changes: a hook to decide whether to load data, plus
 * separate visible and invisible notices.
 */
package com.velviria.feelsowarm.base.ui.fragment;

public interface IFragmentVisibleCallbak {
    /**
     * 在这个时机判断是否要执行数据加载
     */
    void onLoadedData();

    /**
     * fragment可见时的回调
     */
    void onFragmentVisible();

    /**
     * fragment不可见时的回调
     */
    void onFragmentInvisible();
}
