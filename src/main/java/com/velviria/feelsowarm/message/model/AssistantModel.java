/*
 * Wraps one IM message for a multi-type list. The row type is read once from the message's remote
 * extension key "systemType" and then cached. It also holds display text that the caller prepares
 * beforehand.
 */
package com.velviria.feelsowarm.message.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息助手展示model
 */
public class AssistantModel implements MultiItemEntity {
    private IMMessage message;
    /**
     * -1 means the type has not been worked out yet, and getItemType fills it in on first use.
     */
    private int itemType = -1;
    private CharSequence contentAndName;

    public AssistantModel(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    @Override
    public int getItemType() {
        // Computed only on the first call, so a later setMessage keeps the old type. For example,
        // "company_evaluate" and "decoration" both give 1, "lobby_send" gives 2, and any other
        // value, including a missing key, gives 0.
        if (itemType == -1) {
            Object systemType = message.getRemoteExtension().get("systemType");
            if ("company_evaluate".equals(systemType)) {
                itemType = 1;
            } else if ("lobby_send".equals(systemType)) {
                itemType = 2;
            } else if ("decoration".equals(systemType)) {
                itemType = 1;
            } else {
                itemType = 0;
            }
        }
        return itemType;
    }

    public CharSequence getContentAndName() {
        return contentAndName;
    }

    public void setContentAndName(CharSequence contentAndName) {
        this.contentAndName = contentAndName;
    }
}
