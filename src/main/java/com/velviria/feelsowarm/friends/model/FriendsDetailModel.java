package com.velviria.feelsowarm.friends.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * Answer of /live/lobby/friend/{id}: the friends room (lobby) in data.
 */
public class FriendsDetailModel extends HttpBaseModel {
    private static final long serialVersionUID = -1779573541398526817L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A friends room. theme is its title (getName reads it too), introduction its notice,
     * agora_channel the voice channel and chatroom_id the IM chat room. is_compere and is_manager
     * say, with "yes", whether the signed-in user hosts or manages the room.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 5016322164383540411L;

        public int id;
        public String theme;
        public String introduction;
        public String cover_url;
        public String agora_channel;
        public String chatroom_id;
        public String is_compere;
        public String is_manager;

        public int getId() {
            return id;
        }

        /**
         * The room's title, as the intro editor shows it.
         */
        public String getName() {
            return theme;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public boolean isCompere() {
            return "yes".equals(is_compere);
        }

        public boolean isManager() {
            return "yes".equals(is_manager);
        }
    }
}
