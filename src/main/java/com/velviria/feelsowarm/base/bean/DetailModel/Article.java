/*
 * Holds one article item read from server JSON by Gson, adding cover image size, content link,
 * digest, tags and status flags to the detail-item fields it inherits. Text flags are turned into
 * booleans by comparing with "yes", and getObjType returns a fixed 1, which the parent's
 * getItemType caches as this item's list type.
 */
package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 包名：com.velviria.feelsowarm.base.bean.DetailModel
 *
 * 功能描述：文章的bean
 *
 */
public class Article extends PublicItemBaseModel implements Serializable {

    @SerializedName("cover_img_url")
    private String cover_img_url;

    @SerializedName("cover_img_width") // 封面宽
    private int imageWidth;

    @SerializedName("cover_img_height") // 封面高
    private int imageHeight;

    @SerializedName("signature")
    private String signature;

    @SerializedName("content_url") // 文章内容的链接
    private String mContentUrl;

    /**
     * Kept as the raw server string; isDraft counts only an exact "yes", so null, "no" or "YES"
     * all read as not a draft.
     */
    @SerializedName("is_draft") // 此贴是否为草稿
    private String is_draft;

    @SerializedName("digest") // 文章摘要
    private String digest;

    @SerializedName("attribute") // 标签属性
    private Attribute attribute;

    @SerializedName("tag")
    private ArrayList<String> tag;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * A missing key leaves 0, so isAward reports false; a value such as 2 gives true.
     */
    @SerializedName("award_type")// 认证标识，大于0表示已认证
    private int awardType;

    private String is_original; // 是否原创：no-否；yes-是

    /** 得到封面图 */
    public String getCoverImgUrl() {
        return cover_img_url;
    }

    /** 得到封面宽 */
    public int getImageWidth() {
        return imageWidth;
    }

    /** 得到封面高 */
    public int getImageHeight() {
        return imageHeight;
    }

    /** 得到签名 */
    public String getSignature() {
        return signature;
    }

    /** 是否原创 */
    public boolean isOriginal(){
        // The literal goes first so a missing value yields false instead of a
        // NullPointerException.
        return "yes".equals(is_original);
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getDigest() {
        return digest;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setTag(ArrayList<String> tag) {
        this.tag = tag;
    }

    public ArrayList<String> getTag() {
        return tag;
    }

    /**文章是否是草稿*/
    public boolean isDraft(){
        return "yes".equals(is_draft);
    }

    public boolean isAward() { return awardType > 0; }

    @Override
    public int getObjType() {
        return 1;
    }
}
