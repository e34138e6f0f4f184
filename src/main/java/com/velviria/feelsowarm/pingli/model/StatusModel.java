package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.bean.StateResult;

/**
 * Answer to posting a comment or a viewpoint: status 1 when it was accepted, with the id of what
 * was created.
 */
public class StatusModel extends StateResult {

    private static final long serialVersionUID = 4570121840712658325L;

    private Data data;

    /**
     * Never null, so an answer without data gives id 0.
     */
    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public static class Data implements java.io.Serializable {

        private static final long serialVersionUID = -7318424318112954112L;

        private int id;

        public int getId() {
            return id;
        }
    }
}
