package com.velviria.feelsowarm.base.bean.room;

/**
 * Receives online state changes; the connected flag is passed as an int, not a boolean.
 */
public interface OnlineStateCallback {
    /**
     * 状态回调
     *
     * @param connected 是否在线
     * @param desc      描述
     */
    void change(int connected, String desc);

}
