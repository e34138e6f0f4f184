package com.velviria.feelsowarm.friends.model;

/**
 * One row of a room's daily reward ranking (/ncoin/reward/rank/day): the giver's place (no, 1 is
 * first), who it is and how many coins they gave.
 */
public class RewardListModel {
    private int no;
    private String user_id;
    private String name;
    private String avatar;
    private long coin;

    public int getNo() {
        return no;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCoin() {
        return coin;
    }
}
