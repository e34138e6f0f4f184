/*
 * Response body of the publish-judging request: the fields inherited from StateResult plus a
 * nested Data holding the published item's id and content. Data exposes only getters, so nothing
 * in this class sets its fields.
 */
package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.bean.StateResult;

/**
 * 发布评价接口返回的数据
 */
public class JudgingReleaseData extends StateResult {
    private static final long serialVersionUID = -591222947593759180L;

    public Data getData() {
        return data;
    }

    /**
     * 返回数据
     */
    private Data data;


    public static class Data {

        /**
         * Id of the published debate, sent as a decimal string.
         */
        private String id;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        /**
         * 返回的内容
         */
        private String content;
    }
}
