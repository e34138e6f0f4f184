package com.velviria.feelsowarm.ncoin.callback;

/**
 * 加载更多监听
 *
 */
public interface OnLoadMoreListener {

	/**
	 * 加载更多
	 */
	void onLoadMore();

}
