package com.velviria.feelsowarm.base.util;

/**
 * The share page address of a judging (评理) item.
 */
public class ShareUrlBuilder {

    public static String build(String judgmentId) {
        return HttpApi.getH5Url("/judgment?id=" + judgmentId);
    }
}
