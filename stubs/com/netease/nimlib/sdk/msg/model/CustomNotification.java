// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** A command sent to an account outside the message history (the app server sends these). */
public class CustomNotification implements Serializable {
    private String sessionId;
    private String fromAccount;
    private long time;
    private String content;

    /** The receiving account. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
