package com.velviria.feelsowarm.ncoin.callback;

import com.velviria.feelsowarm.ncoin.view.WheelView;

/**
 * 滚轮改变时监听器
 *
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
