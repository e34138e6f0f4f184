package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An item of the recommendation feed: an article (obj_type 1), audio (2), video (3) or live.
 */
public class RecommendationModel extends PublicItemBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("obj_type")
    private int objType;
    /** live: live type, see LiveModel */
    @SerializedName("type")
    private String type;
    @SerializedName("theme")
    private String theme;
    @SerializedName("signature")
    private String signature;
    @SerializedName("digest")
    private String digest;
    @SerializedName("cover_img_url")
    private String cover_img_url;
    @SerializedName("image_url")
    private String image_url;
    @SerializedName("cover_img_width")
    private int imageWidth;
    @SerializedName("cover_img_height")
    private int imageHeight;
    /** length of the audio or video, seconds */
    @SerializedName("time_length")
    private long time_length;
    @SerializedName("tag")
    private List<String> tag;
    @SerializedName("extend")
    private ExtendBean extend;

    @Override
    public int getObjType() {
        return objType;
    }

    public String getType() {
        return type;
    }

    public String getTheme() {
        return theme;
    }

    public String getSignature() {
        return signature;
    }

    public String getDigest() {
        return digest;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public long getTime_length() {
        return time_length;
    }

    public List<String> getTag() {
        return tag;
    }

    public ExtendBean getExtend() {
        return extend;
    }

    /**
     * Live numbers: listeners so far and the popularity multiplier (0 for the default 3).
     */
    public static class ExtendBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("listened_num")
        private int listened_num;
        @SerializedName("join_base")
        private int join_base;

        public int getListened_num() {
            return listened_num;
        }

        public int getJoin_base() {
            return join_base;
        }
    }
}
