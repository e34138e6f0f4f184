package com.velviria.feelsowarm.base.util;

/**
 * The web pages of the constellation and smash-egg features, from the HttpApi URL builders.
 */
public class HttpUtil {

    public static String getConstellationTodayUrl(String userId) {
        return HttpApi.getConstellationTodayUrl(userId);
    }

    public static String getConstellationCompleteInfoUrl(String source) {
        return HttpApi.getConstellationCompleteInfoUrl(source);
    }

    public static String getConstellationUnscrambleUrl(String source) {
        return HttpApi.getConstellationUnscrambleUrl(source);
    }

    public static String getEggRank() {
        return HttpApi.getSmashEggRankUrl();
    }

    public static String getEggRecord() {
        return HttpApi.getSmashEggRecordUrl();
    }
}
