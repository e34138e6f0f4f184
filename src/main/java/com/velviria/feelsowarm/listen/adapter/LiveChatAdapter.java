package com.velviria.feelsowarm.listen.adapter;

import com.velviria.feelsowarm.listen_component.adapter.BaseChatAdapter;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天列表
 */
public class LiveChatAdapter extends BaseChatAdapter {
    @Override
    protected int resolveTextColor(ChatModel item, Object tag) {
        // With no tag, the base colour is used. -1 means it has none, and light grey is used
        // instead.
        if (tag == null) {
            int textCol = super.resolveTextColor(item, tag);
            if (textCol == -1) {
                textCol = 0xFFEFEFEF;
            }
            return textCol;
        } else {
            int textColor = -1;
            // A resolved colour is cached on the item; -1 means not yet set.
            if (item.getTextColor() != -1) {//已设置颜色直接返回
                return item.getTextColor();
            }
            switch (tag.toString()) {
                case "live_praise":
                    textColor = 0x99FFFFFF;//点赞
                    break;
                case "follow":
                case "green_chat":
                    textColor = 0xFFFF7186;//关注
                    break;

                case "bronze":
                case "silver":
                case "gold":
                    textColor = 0xFF5DEEDB;
                    break;
            }
            // An unknown tag stores -1, so it is resolved again on every bind and returns -1.
            item.setTextColor(textColor);
            return textColor;
        }
    }

    /**
     * Replaces the shown messages with a copy of the given list (the first history batch).
     */
    public void setChatList(List<ChatModel> chats) {
        setNewData(new ArrayList<>(chats));
    }

    /**
     * Appends a batch at the end (later history batches).
     */
    public void appendChats(List<ChatModel> chats) {
        addData(chats);
    }

    /**
     * Appends one live message at the end.
     */
    public void appendChat(ChatModel chat) {
        addData(chat);
    }

    /**
     * The message at position, or null outside the list.
     */
    public ChatModel getChatItem(int position) {
        return getItem(position);
    }
}
