/*
 * Builds request URLs, authentication headers and signed parameters for the app's HTTP calls. The
 * TEST_URL flag on BaseApplication switches every host to its sandbox counterpart and swaps the
 * credential and secret sets. A non-null AppConfig.serverUrl replaces the scheme and host of every
 * URL built through buildUrl. Device details for the common headers come from DeviceUtils, and
 * signing hands the parameter map to Sha1Util through a callback.
 */
package com.velviria.feelsowarm.base.util;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.velviria.feelsowarm.base.constants.ThirdPartyKeys;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oms.mmc.encoding.ByteEncoder;

/**
 * 网络请求
 */

public class HttpApi {
    // 逻辑层请求服务
    public static String getApiHost() {
        if (BaseApplication.TEST_URL) {
            return "sandbox-api.app.example";
        }
        return "api.app.example";
    }

    // 逻辑h5
    public static String getH5Host() {
        if (BaseApplication.TEST_URL) {
            return "sandbox-h5.app.example";
        }
        return "h5.app.example";
    }

    public static String getHdHost() {
        if (BaseApplication.TEST_URL) {
            return "sandbox-hd.app.example";
        }
        return "hd.app.example";
    }

    public static String getApiUrl(String method) {
        return buildUrl(method, getApiHost());
    }

    public static String getH5Url(String method) {
        return buildUrl(method, getH5Host());
    }

    public static String getHdUrl(String method) {
        return buildUrl(method, getHdHost());
    }

    private static String buildUrl(String method, String host) {
        if (BaseApplication.TEST_URL) {
        }
        // The method string is appended as is, so it must start with "/"; with a non-null
        // serverUrl the host argument is ignored, including the fixed static host used for the
        // config and icon URLs.
        return (AppConfig.serverUrl() != null ? AppConfig.serverUrl() : "https://" + host) + method;
    }

    public static String buildHmacAuth(String httpMethod, String httpDate, String requestUri) {
        String username, password;
        if (BaseApplication.TEST_URL) {
            // Credentials are chosen by TEST_URL; the result is null if signing fails.
            username = ThirdPartyKeys.platformType;
            password = ThirdPartyKeys.platformToken;
        } else {
            username = ThirdPartyKeys.platformName;
            password = ThirdPartyKeys.platformSecret;
        }
        return buildHmacSignature(username, httpMethod, requestUri, "HTTP/1.1", password, httpDate);
    }

    @Nullable
    private static String buildHmacSignature(String username, String httpMethod, String requestUri, String httpVersion, String password, String httpDate) {
        String signature = null;
        // The signed text has two lines: "date: " plus the date, then a newline; for a POST to
        // /v1/x the second line is "POST /v1/x HTTP/1.1". The headers value below lists these two
        // parts in that order.
        String signatureString = String.format("date: %1$s\n" +
                "%2$s %3$s %4$s", httpDate, httpMethod, requestUri, httpVersion);
        String headers = "date request-line";
        String algorithm = "hmac-sha1";
        try {
            byte[] hsaHash = hmacSha1(signatureString, password);
            String hmacSignature = ByteEncoder.encode(hsaHash);
            // Produces a header value of the form hmac
            // username="...",algorithm="hmac-sha1",headers="date request-line",signature="...",
            // with no spaces after the commas.
            signature = String.format("hmac username=\"%1$s\"," +
                    "algorithm=\"%2$s\"," +
                    "headers=\"%3$s\"," +
                    "signature=\"%4$s\"", username, algorithm, headers, hmacSignature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    private static byte[] hmacSha1(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Both the key and the message are encoded as UTF-8 before the HMAC-SHA1 digest.
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(value.getBytes("UTF-8"));
    }

    //region 网络请求

    /**
     * 公共参数的 header
     */
    public static void addCommonHeaders(PostRequest request) {
        // Each value is gathered anew on every call; the operator header can be an empty string or
        // "unknow".
        request.headers("ip_address", DeviceUtils.getLocalIpAddress());
        request.headers("phone_os", String.format("%s_%s", Build.MANUFACTURER, Build.VERSION.RELEASE));
        request.headers("phone_bank", DeviceUtils.getDeviceModel());
        request.headers("phone_mac", DeviceConfig.getMac(BaseApplication.getApplication()));
        request.headers("phone_operator", DeviceUtils.getOperatorName());
    }

    /**
     * 将字符串中的+都换成%2B
     */
    public static String encodePlusSign(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // replaceAll takes a regex, hence the escaped plus; "a+b" becomes "a%2Bb", and null or
        // empty input is returned unchanged.
        return input.replaceAll("\\+", "%2B");
    }

    /**
     * 公共参数，加签
     */
    public static void addSignedParams(BodyRequest request, Map<String, Object> params) {
        long ms = System.currentTimeMillis();
        String secret = BaseApplication.TEST_URL ? ThirdPartyKeys.sdkSecretKey : ThirdPartyKeys.sdkSecret;
        // The caller's map is modified: all three entries go into the signature, then millisecond
        // and secrete are removed so they are not sent, while platform stays and is sent as a
        // parameter.
        params.put("millisecond", ms);
        params.put("secrete", secret);
        params.put("platform", "Android");
        // Sha1Util supplies a map, and this callback copies every current parameter into it before
        // signing.
        String signSha1 = Sha1Util.sign((encrpt) -> HttpApi.mergeMap(params, encrpt));
        // The same ms value feeds both the signature and the ms header.
        request.headers("ms", String.valueOf(ms));
        request.headers("sign", signSha1);
        params.remove("millisecond");
        params.remove("secrete");
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Entries with null values are skipped; all others are sent through toString.
            if (value != null) {
                request.params(key, params.get(key).toString());
            }
        }
    }

    private static void mergeMap(Map params, Map encrpt) {
        encrpt.putAll(params);
    }

    //endregion

    //region web
    public static String getBuyOrderUrl(String companyId) {
        // Equivalent to getCompanyDetailUrl with type "buy" and from "order".
        return getCompanyDetailUrl(companyId, "buy", "order");
    }

    public static String getCompanyDetailUrl(String companyId, String type, String from) {
        // Query values are inserted without URL encoding, as in the other web URL builders here.
        return HttpApi.getH5Url(String.format("/companyDetail?id=%s&type=%s&from=%s", companyId, type, from));
    }

    public static String getCompanyOrderUrl() {
        return HttpApi.getH5Url("/companyOrder");
    }

    public static String getRankUrl(String type) {
        return HttpApi.getH5Url("/rank?type=" + type);
    }

    // 幸运大转盘
    public static String getLuckyWheelUrl(String liveId, String chatroomId) {
        return getHdUrl(String.format("/lucklywheel?live_id=%s&chatroom_id=%s", liveId, chatroomId));
    }

    public static String getLuckyWheelBaseUrl() {
        // Ends with "?" so the caller can append the query string.
        return getHdUrl("/lucklywheel?");
    }

    // 守护
    // 守护权益页面
    public static String getGuardianOpenUrl() {
        return getH5Url("/guardian/openGuardian");
    }

    // 我的守护页面
    public static String getMyGuardianUrl() {
        return getH5Url("/guardian/myGuardian");
    }

    // 守护主页
    public static String getGuardianHomeUrl(String userId, int guardianId) {
        return getH5Url("/guardian/guardianHome?user_id=" + userId + "&guard_id=" + guardianId);
    }

    // 直播间守护主页
    public static String getGuardianRoomHomeUrl(String userId, int guardianId, int live_id, String chatRoomId, int room_type) {
        return getH5Url(String.format(Locale.getDefault(), "/guardian/guardianHome?user_id=%s&guard_id=%d&live_id=%d&chatroom_id=%s&room_type=%d", userId, guardianId, live_id, chatRoomId, room_type));
    }

    // 我的心愿墙
    public static String getMyWallUrl(String userId) {
        return getH5Url("/myWall?user_id=" + userId);
    }

    // 他人心愿墙
    public static String getOtherWallUrl(String userId) {
        return getH5Url("/otherWall?user_id=" + userId);
    }


    public static String getPrivacyUrl() {
        return getH5Url("/privacyProtocol");
    }

    public static String getCancelAccountUrl() {
        return getH5Url("/cancelAccount");
    }


    // 竞猜金蛋
    public static String getGuessCoinUrl() {
        return getHdUrl("/guessCoin");
    }

    // 任务中心
    public static String getMyTaskUrl() {
        return getH5Url("/myTask");
    }

    // 砸蛋排行榜
    public static String getSmashEggRankUrl() {
        return getHdUrl("/smashEgg/rank ");
    }

    // 砸蛋记录
    public static String getSmashEggRecordUrl() {
        return getHdUrl("/smashEgg/record ");
    }

    public static String getDynamicSquareDetailUrl(int dynamicId) {
        return getH5Url("/dynamicSquareDetail?id=" + dynamicId);
    }

    // 每日星座
    public static String getConstellationTodayUrl(String userId) {
        return getH5Url("/constellation/today?user_id=" + userId);
    }

    // 完善星座信息
    public static String getConstellationCompleteInfoUrl(String source) {
        return getH5Url("/constellation/completeInfo?user_id=" + source);
    }

    // 测一测星座
    public static String getConstellationUnscrambleUrl(String source) {
        return getH5Url("/constellation/unscramble?user_id=" + source);
    }


    //endregion

    //region Config
    public static String getAppConfigUrl() {
        // The config page path depends on TEST_URL, and like every other buildUrl result it moves
        // to serverUrl when that is set.
        return buildUrl(BaseApplication.TEST_URL ? "/html/config/app_test.html" : "/html/config/app.html", "static.app.example");
    }
    //endregion

    //region Resource

    public static String getBaseIconUrl() {
        return buildUrl("/image/app/base_ic_mx.png", "static.app.example");
    }

    //endregion
}
