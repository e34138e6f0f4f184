package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * A video's page: the video, the videos to watch next and the next one.
 */
public class VideoDetailModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("info")
    private Info info;
    @SerializedName("list")
    private List<ListBean> list;
    @SerializedName("next_video_id")
    private String next_video_id;

    public Info getInfo() {
        return info;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getNext_video_id() {
        return next_video_id;
    }

    public static class Info extends PublicItemBaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("detail")
        private String detail;
        @SerializedName("signature")
        private String signature;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("tag")
        private List<String> tag;

        @Override
        public int getObjType() {
            return 3;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public String getDetail() {
            return detail;
        }

        public String getSignature() {
            return signature;
        }

        public String getCreated_at() {
            return created_at;
        }

        public List<String> getTag() {
            return tag;
        }
    }

    public static class ListBean extends PublicItemBaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("detail")
        private String detail;
        @SerializedName("tag")
        private List<String> tag;

        @Override
        public int getObjType() {
            return 3;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public String getDetail() {
            return detail;
        }

        public List<String> getTag() {
            return tag;
        }
    }
}
