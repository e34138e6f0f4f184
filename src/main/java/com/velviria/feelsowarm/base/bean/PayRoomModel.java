/*
 * Supplies a live id to code expecting an ILiveBean; the constructor sets it and setLiveId can
 * replace it.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;

public class PayRoomModel implements ILiveBean {
    private int liveId;

    public PayRoomModel(int liveId) {
        this.liveId = liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    @Override
    public int getLiveId() {
        return liveId;
    }
}
