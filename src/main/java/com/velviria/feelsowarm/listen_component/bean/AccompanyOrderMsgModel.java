package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Companion order notice carried in a room message: the conversation the order opened.
 */
public class AccompanyOrderMsgModel implements Serializable {

    @SerializedName(value = "conversation_id", alternate = {"conversationId"})
    private String conversationId;
    /** invitation, agree or refuse. */
    @SerializedName("action")
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
