package com.velviria.feelsowarm.base.bean;

import java.io.Serializable;

/**
 * The other side of a private letter: IM account, name and avatar.
 */
public class InnerLetterModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String wfId;
    private String userName;
    private String avatar;

    public String getWfId() {
        return wfId;
    }

    public void setWfId(String wfId) {
        this.wfId = wfId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
