package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

/**
 * A judgement (debate) as its detail page shows it. Title, content, author and id come from the
 * common item fields; the red side opposes and the blue side supports.
 */
public class PingliDetailModel extends PublicItemBaseModel {

    private static final long serialVersionUID = 6043598262337431880L;

    private String red_opinion;
    private String blue_opinion;
    private int red_num;
    private int blue_num;
    private int join_num;
    private String signature;
    private String created_at;

    public String getRed_opinion() {
        return red_opinion;
    }

    public String getBlue_opinion() {
        return blue_opinion;
    }

    public int getRed_num() {
        return red_num;
    }

    public int getBlue_num() {
        return blue_num;
    }

    public int getJoin_num() {
        return join_num;
    }

    public String getSignature() {
        return signature;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Judgements are object type 4, after article 1, audio 2 and video 3; their viewpoints are 5.
     */
    @Override
    public int getObjType() {
        return 4;
    }
}
