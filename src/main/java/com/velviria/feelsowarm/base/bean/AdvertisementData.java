/*
 * Maps an advertisement response decoded by Gson into one field per placement. The live and launch
 * placements are single AdvertisementModel objects and every other placement is a list. The
 * getters return the stored references directly.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class AdvertisementData extends HttpBaseModel {

    /**
     * If a placement key is missing from the JSON, its field stays null. Callers need a null check
     * before iterating a list or reading a slot.
     */
    @SerializedName("company_page")
    private List<AdvertisementModel> accompanyAdvertisement;
    @SerializedName("live")
    private AdvertisementModel liveAdvertisement;
    @SerializedName("discovery")
    private List<AdvertisementModel> discoveryAdvertisement;
    @SerializedName("judgement")
    private List<AdvertisementModel> judgementAdvertisement;
    @SerializedName("hear")
    private List<AdvertisementModel> hearAdvertisement;
    @SerializedName("launch")
    private AdvertisementModel launchAdvertisement;
    /**
     * The JSON key "not_single_zone" fills the field that getSingleZoneAdvertisement returns.
     */
    @SerializedName("not_single_zone")
    private List<AdvertisementModel> singleZoneAdvertisement;
    @SerializedName("dynamic")
    private List<AdvertisementModel> dynamicAdvertisement;

    public List<AdvertisementModel> getAccompanyAdvertisement() {
        return accompanyAdvertisement;
    }

    public AdvertisementModel getLiveAdvertisement() {
        return liveAdvertisement;
    }

    public List<AdvertisementModel> getDiscoveryAdvertisement() {
        return discoveryAdvertisement;
    }

    public List<AdvertisementModel> getJudgementAdvertisement() {
        return judgementAdvertisement;
    }

    public List<AdvertisementModel> getHearAdvertisement() {
        return hearAdvertisement;
    }

    public AdvertisementModel getLaunchAdvertisement() {
        return launchAdvertisement;
    }

    public List<AdvertisementModel> getSingleZoneAdvertisement() {
        return singleZoneAdvertisement;
    }

    public List<AdvertisementModel> getDynamicAdvertisement() {
        return dynamicAdvertisement;
    }
}
