/*
 * Describes one advertisement item decoded by Gson, usable as an entry in a multi-type list
 * adapter. Two fields accept either of two JSON keys, and the image URL falls back to the
 * inherited one.
 */
package com.velviria.feelsowarm.base.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

public class AdvertisementModel extends PublicItemBaseModel implements MultiItemEntity {

    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    /**
     * Gson fills this from "origin_url" or "ad_img_url", whichever is present. If both appear, the
     * value read last wins.
     */
    @SerializedName(value = "origin_url", alternate = "ad_img_url")
    private String mImageUrl;
    @SerializedName(value = "system_type", alternate = "link_to")
    private String mType;
    @SerializedName("obj_id")
    private String mObjId;
    @SerializedName("page_position")
    private int interval;
    @SerializedName("link")
    private String link;

    public int getInterval() {
        return interval;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns mImageUrl unless it is null or empty; otherwise it returns getUrl from
     * PublicItemBaseModel.
     */
    public String getImageUrl() {
        if (!TextUtils.isEmpty(mImageUrl)) {
            return mImageUrl;
        }
        return getUrl();
    }

    public String getType() {
        return mType;
    }

    public String getObjId() {
        return mObjId;
    }

    public String getLink() {
        return link;
    }

    /**
     * getObjType is fixed at -1 here, so every advertisement reports item type -1 to the adapter.
     */
    @Override
    public int getItemType() {
        return getObjType();
    }

    @Override
    public int getObjType() {
        return -1;
    }

}
