/*
 * Request body that carries a user id and a Label on top of the shared HTTP base model. Its
 * setters return this so calls can be chained.
 */
package com.velviria.feelsowarm.message.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.Label;

public class ReqUserIdModel extends HttpBaseModel {
    private String user_id;
    private Label label;

    public String getUser_id() {
        return user_id;
    }

    public ReqUserIdModel setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public Label getLabel() {
        return label;
    }

    public ReqUserIdModel setLabel(Label label) {
        this.label = label;
        return this;
    }
}
