/*
 * Response model for an HTTP call that adds a numeric conversation id and a server status string
 * to HttpBaseModel, each read and written through a plain getter and setter.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class AccompanyByuserModel extends HttpBaseModel {

    private int conversation_id;
    private String server_status;

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getServer_status() {
        return server_status;
    }

    public void setServer_status(String server_status) {
        this.server_status = server_status;
    }
}
