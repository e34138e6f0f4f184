package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Golden-egg activity settings (/activity/egg/config): the hammers on offer, the smash multiples
 * (x1, x10, x100) and the top prize shown on the rank entry.
 */
public class SmashGoldenEggConfigModel extends HttpBaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<HammerBean> hammer;
        private List<Integer> multiple;
        private ShowBean show;

        public List<HammerBean> getHammer() {
            return hammer;
        }

        public List<Integer> getMultiple() {
            return multiple;
        }

        public ShowBean getShow() {
            return show;
        }
    }

    public static class HammerBean implements Serializable {
        /** Sent back as hammer_type when smashing. */
        private String type;
        private String name;
        /** Price of one smash in N coins. */
        private String price;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class ShowBean implements Serializable {
        private String title;
        private String desc;
        private String icon_url;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
