package com.velviria.feelsowarm.base.bean;

/**
 * A prop that has flown to its target: its effect, how long it lasts and the seat it landed on
 * (wfId of the seat's user; empty for the room owner).
 */
public class PropsCallBackModel {

    private final String effectUrl;
    private final int total;
    private final String wfId;

    public PropsCallBackModel(String effectUrl, int total, String wfId) {
        this.effectUrl = effectUrl;
        this.total = total;
        this.wfId = wfId;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public int getTotal() {
        return total;
    }

    public String getWfId() {
        return wfId;
    }
}
