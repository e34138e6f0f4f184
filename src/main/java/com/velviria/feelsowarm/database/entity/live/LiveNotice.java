package com.velviria.feelsowarm.database.entity.live;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * The live notice the host last published (guest, notice text, start time, tags), kept to fill
 * the form next time.
 */
@Entity(tableName = "LIVE_NOTICE_V2")
public class LiveNotice implements Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    @NonNull
    private String id = "";
    private String avatarUrl;
    private String guest;
    private String notice;
    private String startTime;
    private String tag;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
