package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Ads of the room pages (/index/v3/ads); live holds the banners shown in rooms and lobbies.
 */
public class AdvertisementBannerModel implements Serializable {

    private List<LiveBean> live;

    public List<LiveBean> getLive() {
        return live;
    }

    public static class LiveBean implements Serializable {
        private int id;
        /** Banner picture. */
        private String url;
        /** How a tap is handled, as for a system IM message. */
        private int system_type;
        private String link;
        private String obj_id;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getSystem_type() {
            return system_type;
        }

        public String getLink() {
            return link;
        }

        public String getObj_id() {
            return obj_id;
        }
    }
}
