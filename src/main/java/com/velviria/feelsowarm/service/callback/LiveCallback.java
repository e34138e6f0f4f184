/*
 * Declares the listener for login, channel membership, messaging, reconnection and error events;
 * every method returns void, so an implementer only reacts to events.
 */
package com.velviria.feelsowarm.service.callback;

public interface LiveCallback {
    void onLoginSuccess(String userId, int uid);

    void onLoginFailed(int errorCode);

    void onChannelJoined(String channelId);

    void onChannelJoinFailed(String channelId, int errorCode);

    void onChannelUserJoined(String userId, int uid);

    void onChannelUserLeaved(String userId, int uid);

    void onChannelUserList(String[] userList, int[] userRoleList);

    void onChannelLeaved(String channelId, int iid);

    void onMessageChannelReceive(String channelId, String account, int uid, String msg);

    /**
     * Send outcomes are keyed by messageId, so a sender can match each success or error to the
     * message it sent.
     */
    void onMessageSendError(String messageId, int errorCode);

    void onMessageSendSuccess(String messageId);

    void onMessageInstantReceive(String userId, int uid, String msg);

    void onMessageAppReceived(String msg);

    void onLogout(int i);

    void onReconnecting(int i);

    void onReconnected(int i);

    void onError(String error, int errorCode, String desc);
}
