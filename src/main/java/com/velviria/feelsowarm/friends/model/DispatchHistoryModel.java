package com.velviria.feelsowarm.friends.model;

/**
 * A dispatch order a lobby has sent (/live/lobby/send/order/index): the companion skill and
 * gender it asked for, as text, its description and when it was sent.
 */
public class DispatchHistoryModel {
    private String skill;
    private String gender;
    private String content;
    private String created_at;

    public String getSkill() {
        return skill;
    }

    public String getGender() {
        return gender;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
