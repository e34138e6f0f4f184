package oms.mmc.pay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 支付服务的地址与签名配置。
 *
 * Mutable static values: the host app (or a test) sets the pay host and the app key and secret
 * it was given before the first pay request. With testEnv on, every address is built on
 * testBaseUrl instead of baseUrl.
 */
public class PayConfig {

    public static String baseUrl = "https://pay.app.example";
    public static String testBaseUrl = "https://sandbox-pay.app.example";
    public static boolean testEnv = false;
    public static String appKey = "";
    public static String appSecret = "";

    public static boolean isTestEnv() {
        return testEnv;
    }

    private static String host() {
        return testEnv ? testBaseUrl : baseUrl;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** 订单服务：{base}/{orderId}、/{orderId}/charge、/{orderId}/unlock、/search_locked */
    public static String getOrderBaseUrl() {
        return host() + "/v2/orders";
    }

    /** 应用支付渠道：{base}/{appId}/channels */
    public static String getPayBaseUrl() {
        return host() + "/v2/apps";
    }

    /** 商品服务：{base}/search */
    public static String getProductBaseUrl() {
        return host() + "/v2/products";
    }

    public static String getCreateOrderUrl() {
        return host() + "/pay/order/create";
    }

    public static String getGooglePayUrl() {
        return host() + "/pay/googleplay/notify";
    }

    public static String getPayUrl() {
        return host() + "/pay/product/info";
    }

    public static String getOnlinePayUrl() {
        return host() + "/pay/product/online";
    }

    public static String getPrizeOrderUrl() {
        return host() + "/prize/list";
    }

    public static String getPrizeUrl() {
        return host() + "/prize/consume";
    }

    public static String getWxCheckUrl(boolean isWxPayV3) {
        return host() + (isWxPayV3 ? "/pay/wxpay/v3/check" : "/pay/wxpay/check");
    }

    /**
     * The "sign" field of a signed pay request: the MD5 of the encoded content followed by the app
     * secret, as 32 lower-case hex digits.
     */
    public static String signContent(String encodedContent) {
        return md5Hex(encodedContent + appSecret);
    }

    /**
     * Checks the "sign" of a pay server reply against its "content" with the same rule; case of
     * the hex digits does not matter. A null content or sign never verifies.
     */
    public static boolean verify(String content, String sign) {
        if (content == null || sign == null) {
            return false;
        }
        return signContent(content).equalsIgnoreCase(sign);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
