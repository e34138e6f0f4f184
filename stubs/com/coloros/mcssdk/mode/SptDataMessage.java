// Stand-in for OPPO push's SptDataMessage: a pass-through (data) message. None arrives here (see PushManager).
package com.coloros.mcssdk.mode;

public class SptDataMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
