/*
 * Followed-live entry deserialized by Gson that also satisfies `ILiveBean`, exposing its `id` as
 * the live id. It is Serializable so it can be passed between screens. Most setters return the
 * instance for chaining. `getChannel` normalises a missing channel to an empty string so callers
 * need no null check.
 */
package com.velviria.feelsowarm.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;

import java.io.Serializable;

public class FocusLiveModel implements ILiveBean, Serializable {

    /**
     * Fixed serial id. Keep it stable so stored or passed instances stay readable.
     */
    private static final long serialVersionUID = 3694212905877386533L;

    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("live_at")
    private String liveAt;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("avatar")
    private String avatar;
    //频道
    @SerializedName("channel")
    private String channel;

    public int getId() {
        return id;
    }

    public FocusLiveModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public FocusLiveModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getLiveAt() {
        return liveAt;
    }

    public FocusLiveModel setLiveAt(String liveAt) {
        this.liveAt = liveAt;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public FocusLiveModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public FocusLiveModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    /**
     * `ILiveBean` contract. It returns the same `id` as `getId`, so both accessors always agree.
     */
    @Override
    public int getLiveId() {
        return this.id;
    }

    /**
     * Null and empty both become "". For example, a JSON object without "channel" yields ""
     * instead of null.
     */
    public String getChannel() {
        if (TextUtils.isEmpty(channel))
            return "";
        return channel;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Static accessor returning the constant serial id. It does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
