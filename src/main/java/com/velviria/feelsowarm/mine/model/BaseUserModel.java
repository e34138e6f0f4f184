/*
 * Serializable user entry with user_id, status and is_followed; the status and is_followed setters
 * return this for chaining, while setUser_id returns nothing.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;

public class BaseUserModel implements Serializable {
    private String user_id;
    private int status;
    private int is_followed;

    public int getStatus() {
        return status;
    }

    public BaseUserModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public BaseUserModel setIs_followed(int is_followed) {
        this.is_followed = is_followed;
        return this;
    }
}
