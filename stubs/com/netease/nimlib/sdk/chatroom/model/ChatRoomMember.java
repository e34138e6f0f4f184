// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

import java.io.Serializable;
import java.util.Map;

/** A member of a room as a fetch returned it (a copy: changing it changes nothing in the room). */
public class ChatRoomMember implements Serializable {
    private final String account;
    private final String nick;
    private final String avatar;
    private final Map<String, Object> extension;
    private final MemberType memberType;
    private final long enterTime;
    private boolean muted;

    public ChatRoomMember(String account, String nick, String avatar, Map<String, Object> extension,
                          MemberType memberType, long enterTime, boolean muted) {
        this.account = account;
        this.nick = nick;
        this.avatar = avatar;
        this.extension = extension;
        this.memberType = memberType;
        this.enterTime = enterTime;
        this.muted = muted;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Timed mutes are not offered here, so this is always 0. */
    public long getTempMuteDuration() {
        return 0;
    }
}
