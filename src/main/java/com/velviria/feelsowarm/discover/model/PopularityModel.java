/*
 * One entry of the popularity list: user id, name, avatar, listened count and live flag read from
 * JSON, plus a follow flag that callers set locally through a chaining setter. It always reports
 * item type 0 to a multi-item adapter.
 */
package com.velviria.feelsowarm.discover.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PopularityModel implements MultiItemEntity {

    private String listened_num;
    private String user_id;
    private String user_name;
    private String wf_id;
    private String avatar;
    private String is_live;
    private boolean isFollow;

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Returns this so the follow flag can be set inline, for example while building or updating a
     * list.
     */
    public PopularityModel setFollow(boolean follow) {
        isFollow = follow;
        return this;
    }

    public String getListened_num() {
        return listened_num;
    }


    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getWf_id() {
        return wf_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isLive() {
        // Live unless the value is exactly "no": "yes", "No", an empty string and a missing field
        // (null) all count as live.
        return !"no".equals(is_live);
    }

    @Override
    public String toString() {
        return "PopularityModel{" +
                "listened_num='" + listened_num + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", wf_id='" + wf_id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", is_live='" + is_live + '\'' +
                ", isFollow=" + isFollow +
                '}';
    }

    @Override
    public int getItemType() {
        return 0;
    }

}
