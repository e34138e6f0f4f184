/*
 * Declares the chat-room messaging operations: joining and leaving a room or channel, sending many
 * kinds of typed messages, pulling history and releasing resources. joinChatRoom and leaveChannel
 * return an Observable<Boolean>, so callers subscribe to learn the outcome, and joinChatRoom also
 * takes an ImHelper.MessageCallback for incoming messages. The text and gift-list senders return a
 * boolean result, while most other senders return nothing.
 */
package com.velviria.feelsowarm.listen_component.interf;

import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.util.ImHelper;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IIMMessageManager {

    /**
     * 加入房间
     * @param channelId 频道号
     * @param userInfo 用户信息
     * @param role 用户角色
     * @param callback 回调接口
     */
    @NotNull
    Observable<Boolean> joinChatRoom(String channelId, UserInfo userInfo, int role, String microSwitchStatus, ImHelper.MessageCallback callback);

    /**
     * 退出房间
     * @param channelId 频道号
     */
    void exitChatRoom(String channelId);

    /**
     * 发送游戏消息
     * @param type      游戏类型
     */
    void sendGame(String type, int isSuccess);

    /**
     * Unlike sendGame, this and sendGameSZ take no type or success flag, so each call names its
     * own game message.
     */
    void sendGameCQ();

    void sendGameSZ();

    /**
     * 扫雷游戏开始
     */
    void sendSaoLeiStart(IGameSaoLeiAction call);

    /**
     * 扫雷游戏结束
     */
    void sendSaoLeiEnd(String result);

    /**
     * 扫雷游戏中断
     */
    void sendSaoLeiAbort();

    /**
     * 发送文本消息
     */
    boolean sendText(String talk);

    /**
     * Overload taking an id and a system flag instead of free text; like the one-argument form, it
     * returns a boolean.
     */
    boolean sendText(String id, boolean system);

    /**
     * 发送入场通知
     */
    void sendComeIn();

    void sendEnter(String liveId);

    void sendGreen();

    void sendExit(String liveId);

    void sendXuShi(int status, String reason);

    /**
     * 发送礼物列表消息
     */
    boolean sendGiftListMessage(String peerId);

    /**
     * 主播连麦
     * @param openId    连麦的用户OpenId
     * @param channelId 连麦的频道ID
     */
    void sendCompereUpMic(String openId, String channelId);

    /**
     * 发送自定义消息
     */
    void sendCustomMessage(int id, String message, int isRecomment, String room_wealth_grade);

    /**
     * 发送系统通知消息
     *
     * @param notice  消息标题
     * @param message 消息文本
     */
    void sendSystemMessage(String notice, String message);

    void sendCompanyInitiate(int targetRole);

    /**
     * Same as the one-argument form, with a nickname carried along as well.
     */
    void sendCompanyInitiate(int targetRole, String nickname);

    /**
     * 直播间发送财富等级
     */
    void sendWealthLevel(String id, String grade);

    void sendNxlMessage(String statuses);

    void sendTips(String tips, String image);

    /**
     * 发送接收到红包消息
     */
    void sendReceiveRedPicket(String packetId);

    /**
     * 发送红包
     */
    void sendRedPicket(String id, String greetings);

    /**
     * 发送显示礼物动画操作
     */
    void sendShowGiftAction(String chatId);

    /**
     * 发送已读回执
     */
    void sendReceipt(boolean status);

    void sendImage(String url);

    void sendTalk(String content);

    boolean sendTextWithTypeMessage(String msg, String type);

    boolean sendTextWithColorMessage(String msg, String type , String color);

    /**
     * Overload of the three-argument form without the color argument.
     */
    boolean sendTextWithColorMessage(String msg, String type);

    void changeChatRoomUserManagement(boolean isAdd, String roomId);

    String getCurrentRoomType();

    void release();

    void pullMessageHistory();

    /**
     * Overload that takes a timestamp, unlike the no-argument form.
     */
    void pullMessageHistory(long timestamp);

    /**
     * 离开当前的频道
     */
    @NotNull
    Observable<Boolean> leaveChannel(@Nullable String channelId);
}
