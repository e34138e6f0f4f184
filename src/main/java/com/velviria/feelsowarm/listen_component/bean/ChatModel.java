/*
 * Wraps a chat room message as a list item for a multi-type adapter. The constructor records
 * whether the sender account matches the given user id, then calls getItemType. getItemType maps
 * the message type to a TYPE_ constant and caches it, and in the same pass initParams reads the
 * remote extension to fill text colour, nick name and avatar. Later getter calls return the cached
 * type and the filled fields. data1 and data2 are untyped slots that callers set and read.
 */
package com.velviria.feelsowarm.listen_component.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.listen_component.util.UserTagHelper;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.Map;

public class ChatModel implements MultiItemEntity {
    public static final int TYPE_NORMAL = 0;                 //文字
    public static final int TYPE_IMAGE = 1;                  //图片
    public static final int TYPE_RED_PICKET = 2;             //福包
    public static final int TYPE_TIPS = 3;                   //系统提示
    public static final int TYPE_GAME = 4;                   //小游戏
    public static final int TYPE_COMPANY_INITIATE = 5;       //陪聊
    public static final int TYPE_EMPTY = -2;                 //空占位


    /**
     * -1 means the type is not yet resolved; getItemType uses it as its cache marker.
     */
    private int itemType = -1;
    private boolean isSelf;                  //发送的消息
    private boolean isHistory;               //是否是历史消息
    private Object data1;
    private Object data2;

    private Object avatar;               //头像
    private String nickName;             //名称

    /**
     * Stays -1 when the extension carries no text_color that parses.
     */
    private int textColor = -1;          //文字颜色
    private ChatRoomMessage message;


    /**
     * isHistory is assigned only after getItemType has run, so the type and extension fields never
     * depend on it.
     */
    public ChatModel(ChatRoomMessage message, String userId, boolean isHistory) {
        this.message = message;
        isSelf = TextUtils.equals(message.getFromAccount(), userId);
        // Called for its side effect of resolving itemType and filling nickName, avatar and
        // textColor. Example: a text message whose sender account equals userId gives isSelf true
        // and itemType TYPE_NORMAL (0).
        getItemType();
        this.isHistory = isHistory;
    }


    public ChatModel(ChatRoomMessage message, String userId) {
        this(message, userId, false);
    }

    @Override
    public int getItemType() {
        // The switch and initParams run again on every call while itemType is still -1, for
        // example for a message type not listed below.
        if (itemType == -1) {
            switch (message.getMsgType()) {
                case text:
                    itemType = TYPE_NORMAL;
                    break;
                case image:
                    itemType = TYPE_IMAGE;
                    break;
                case tip:
                    itemType = TYPE_TIPS;
                    break;
                case custom:
                    // Custom messages take their item type from the extension through
                    // UserTagHelper rather than from a fixed constant.
                    int actionType = UserTagHelper.getActionType(message.getRemoteExtension());
                    itemType = actionType;
                    break;
                default:
                    break;
            }
            initParams();
        }
        return itemType;
    }


    private void initParams() {
        Map<String, Object> extension = message.getRemoteExtension();
        // Without an extension nothing is set, so nickName and avatar stay null and textColor
        // stays -1.
        if (extension == null) return;
        if (extension.containsKey("text_color")) {
            // Color.parseColor throws on an unknown format and toString throws on a null value.
            // Both are caught, so a bad colour only leaves textColor at -1. Example: "#FF0000"
            // yields opaque red.
            try {
                String colorString = extension.get("text_color").toString();
                if (!TextUtils.isEmpty(colorString)) {
                    setTextColor(Color.parseColor(colorString));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A userName in the extension takes precedence over the sender nick carried by the
        // message.
        if (extension.containsKey("userName")) {
            nickName = extension.get("userName").toString();
        } else {
            nickName = message.getFromNick();
        }

        avatar = extension.get("avatar");
        // A missing avatar becomes an empty string so callers of getAvatar get a non-null value.
        if (avatar == null) {
            avatar = "";
        }
    }


    public Object getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public ChatRoomMessage getMessage() {
        return message;
    }

    public void setMessage(ChatRoomMessage message) {
        this.message = message;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public Object getData1() {
        return data1;
    }

    public void setData1(Object data1) {
        this.data1 = data1;
    }

    public Object getData2() {
        return data2;
    }

    public void setData2(Object data2) {
        this.data2 = data2;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }
}
