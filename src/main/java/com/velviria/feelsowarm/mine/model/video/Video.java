package com.velviria.feelsowarm.mine.model.video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video post of the logged-in user (a draft or a release): title, description, tags, the
 * uploaded video's address and cover. A new Video has no id; the release screen creates it then.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("detail")
    private String detail;
    @SerializedName("url")
    private String url;
    @SerializedName("cover_img_url")
    private String coverImgUrl;
    @SerializedName("tag")
    private ArrayList<String> tag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    /**
     * The tag list itself (never null), so callers can change the tags in place.
     */
    public ArrayList<String> getTag() {
        if (tag == null) {
            tag = new ArrayList<>();
        }
        return tag;
    }
}
