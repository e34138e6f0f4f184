/*
 * Collects the string keys and values of the signalling messages that SignalMsgModel builds. Key
 * holds the field names placed in the message map, and Value holds the strings those fields carry
 * for link-mic invitations, replies and endings and for PK rounds and score updates.
 */
package com.velviria.feelsowarm.base.bean.rtm;

public interface SignalMsgConstant {

    /**
     * Map keys; action and state take one of the Value strings, while home_score and guest_score
     * carry the scores of an update_score message.
     */
    interface Key {
        String ACTION = "action";
        String STATE = "state";
        String DATA = "data";
        String LINK_MIC_ID = "link_mic_id";
        String HOME_SCORE = "home_score";
        String GUEST_SCORE = "guest_score";
    }

    interface Value {
        String INVITATION_LINK_MIC = "invitation_link_mic";
        String AGREE_LINK_MIC = "agree_link_mic";
        String ACTION_ING = "ing";
        String ACTION_CANCEL = "cancel";
        String ACTION_END = "end";
        String REFUSE_LINK_MIC = "refuse_link_mic";
        String AGREE_LINK_MIC_RECEIPT = "agree_link_mic_receipt";

        String ACTION_REFUSE = "refuse";
        String STATE_CONNECTION_START = "connection_start";
        String STATE_CONNECTION_END = "connection_end";
        String OVER_LINK_MIC = "over_link_mic";


        String START_PK = "start_pk";
        String START_PK_RECEIPT = "start_pk_receipt";
        String UPDATE_SCORE = "update_score";
        String END_PK = "end_pk";
        String STATE_PK_ING = "pk_ing";
        String STATE_PK_END = "pk_end";
    }
}
