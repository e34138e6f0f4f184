/*
 * Bundle of user and conversation fields plus an integer price, with getters only and no setters,
 * so fields keep their defaults (null or 0) unless filled by reflection.
 */
package com.velviria.feelsowarm.mine.model;

public class CompanyJsCallModel {

    private String user_name;
    private String avatar;
    private String conversation_id;
    private int price;
    private String user_id;
    private String wf_id;

    public String getWf_id() {
        return wf_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public int getPrice() {
        return price;
    }

    public String getUser_id() {
        return user_id;
    }
}
