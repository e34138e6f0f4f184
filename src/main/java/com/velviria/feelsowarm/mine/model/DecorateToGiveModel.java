/*
 * Serializable bundle that describes a user and a decoration for giving: the user's id, name,
 * avatar and wf id, and the decoration's name, price, time, id and avatar. It holds no logic, only
 * getter and setter pairs that follow the getmX and setmX naming. Callers fill and read each field
 * one at a time, and nothing checks that the user fields and the decoration fields are set
 * together.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;

public class DecorateToGiveModel implements Serializable {

    /**
     * The four fields above the blank line describe the user, and the five below it describe the
     * decoration.
     */
    private String mUserId;
    private String mUserName;
    private String mUserAvatar;
    private String mWfId;


    private String mDecorateName;
    /**
     * Price, time and id are ints and read 0 until they are set.
     */
    private int mDecoratePrice;
    private int mDecorateTime;
    private int mDecorateId;
    private String mDecorateAvatar;

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserAvatar() {
        return mUserAvatar;
    }

    public void setmUserAvatar(String mUserAvatar) {
        this.mUserAvatar = mUserAvatar;
    }

    public String getmWfId() {
        return mWfId;
    }

    public void setmWfId(String mWfId) {
        this.mWfId = mWfId;
    }

    public String getmDecorateName() {
        return mDecorateName;
    }

    public void setmDecorateName(String mDecorateName) {
        this.mDecorateName = mDecorateName;
    }

    public int getmDecoratePrice() {
        return mDecoratePrice;
    }

    public void setmDecoratePrice(int mDecoratePrice) {
        this.mDecoratePrice = mDecoratePrice;
    }

    public int getmDecorateTime() {
        return mDecorateTime;
    }

    public void setmDecorateTime(int mDecorateTime) {
        this.mDecorateTime = mDecorateTime;
    }

    public int getmDecorateId() {
        return mDecorateId;
    }

    public void setmDecorateId(int mDecorateId) {
        this.mDecorateId = mDecorateId;
    }

    public String getmDecorateAvatar() {
        return mDecorateAvatar;
    }

    public void setmDecorateAvatar(String mDecorateAvatar) {
        this.mDecorateAvatar = mDecorateAvatar;
    }

}
