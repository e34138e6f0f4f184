package com.velviria.feelsowarm.message.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * The new-notice counters of the message centre (/user/notice/num): praise, comments and new fans
 * since they were last seen.
 */
public class StateNumberModel extends HttpBaseModel {
    private static final long serialVersionUID = -3105660283401617219L;

    private int praise_num;
    private int comment_num;
    private int fans_num;

    public int getPraise_num() {
        return praise_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getFans_num() {
        return fans_num;
    }
}
