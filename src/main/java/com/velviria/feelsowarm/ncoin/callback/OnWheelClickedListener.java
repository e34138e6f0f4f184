package com.velviria.feelsowarm.ncoin.callback;

import com.velviria.feelsowarm.ncoin.view.WheelView;

/**
 * 滚轮项目点击监听器
 *
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when some item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
