package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * The picture shown once at launch (an operation's announcement), with where a tap leads.
 */
public class LaunchAlertModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("img_url")
        private String img_url;
        @SerializedName("skip_url")
        private String skip_url;

        public String getId() {
            return id;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getSkip_url() {
            return skip_url;
        }
    }
}
