// Stand-in for OPPO push's AppMessage: a notification message. None arrives here (see PushManager).
package com.coloros.mcssdk.mode;

public class AppMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
