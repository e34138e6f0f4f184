package com.velviria.feelsowarm.base.bean;

/**
 * Posted when a companion order was cancelled, naming the order's conversation.
 */
public class AccompanyOrderCancelModel {

    private final String conversationId;

    private AccompanyOrderCancelModel(String conversationId) {
        this.conversationId = conversationId;
    }

    public static AccompanyOrderCancelModel create(String conversationId) {
        return new AccompanyOrderCancelModel(conversationId);
    }

    public String getConversationId() {
        return conversationId;
    }
}
