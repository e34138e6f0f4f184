package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The channels a live can be started in (/tag/tag/live), picked in SelectLiveChannelDialog.
 */
public class LiveChannelListBean extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<LiveChannelItemBean> list;

    /**
     * null when the server sent no list.
     */
    public List<LiveChannelItemBean> getList() {
        return list;
    }

    public void setList(List<LiveChannelItemBean> list) {
        this.list = list;
    }

    /**
     * One channel; its name is what the new live is tagged with.
     */
    public static class LiveChannelItemBean implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
