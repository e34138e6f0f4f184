package com.velviria.feelsowarm.accompany.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The companion skill categories of /company/index/skill, shown as the icon grid of the
 * companion tab's header; a category's id opens its companion list.
 */
public class AccompanyTypeModel extends HttpBaseModel {
    private static final long serialVersionUID = -6003853470213745213L;

    private List<ListBean> list;

    /**
     * Never null: a response without a list reads as empty.
     */
    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 3969290466339367446L;

        private int id;
        private String name;
        private String iconUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
