/*
 * Contract for beans that expose an int live id through getLiveId.
 */
package com.velviria.feelsowarm.base.bean.protocol;

/**
 * @desc    直播类型的JavaBean（包含直播信息）
 */
public interface ILiveBean {
    int getLiveId();
}
