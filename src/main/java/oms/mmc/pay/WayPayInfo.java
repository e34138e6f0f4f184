package oms.mmc.pay;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 订单支付接口（{order}/charge）按支付渠道返回的预支付参数：
 * {"code":200,"msg":"","data":{"channel_mark":..,..渠道字段..}}.
 * Each parser returns null when the text is not such a reply; success() then tells whether the
 * server accepted the charge for the channel that was asked for and gave its fields.
 */
public class WayPayInfo {

    protected int code;
    protected String channelMark;
    protected String payMark;

    public boolean success() {
        return code == 200 && (TextUtils.isEmpty(channelMark) || channelMark.equals(payMark));
    }

    static JSONObject parse(WayPayInfo info, String json, String payMark) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            info.code = root.optInt("code");
            info.channelMark = data.optString("channel_mark");
            info.payMark = payMark;
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** 支付宝：content 为交给支付宝的订单串 */
    public static class AliPayInfo extends WayPayInfo {
        private String content;

        public String getContent() {
            return content;
        }

        @Override
        public boolean success() {
            return super.success() && !TextUtils.isEmpty(content);
        }

        public static AliPayInfo toAliPayInfo(String json, String payMark) {
            AliPayInfo info = new AliPayInfo();
            JSONObject data = parse(info, json, payMark);
            if (data == null) {
                return null;
            }
            info.content = data.optString("content");
            return info;
        }
    }

    /** 微信App：data 本身是服务端签好名的调起参数（prepayid、noncestr、timestamp、package、sign） */
    public static class WxInfo extends WayPayInfo {
        private String orderContent;

        public String getOrderContent() {
            return orderContent;
        }

        @Override
        public boolean success() {
            return super.success() && !TextUtils.isEmpty(orderContent);
        }

        public static WxInfo toWxInfo(String json, String payMark) {
            WxInfo info = new WxInfo();
            JSONObject data = parse(info, json, payMark);
            if (data == null) {
                return null;
            }
            info.orderContent = data.has("prepayid") ? data.toString() : null;
            return info;
        }
    }

    /** 银联：交易流水号 tn、模式 mode（"00" 正式，"01" 测试）和订单号 */
    public static class UnionInfo extends WayPayInfo {
        private String tn;
        private String mode;
        private String orderId;

        public String getTn() {
            return tn;
        }

        public String getMode() {
            return mode;
        }

        public String getOrderId() {
            return orderId;
        }

        @Override
        public boolean success() {
            return super.success() && !TextUtils.isEmpty(tn);
        }

        public static UnionInfo toUnionInfo(String json, String payMark) {
            UnionInfo info = new UnionInfo();
            JSONObject data = parse(info, json, payMark);
            if (data == null) {
                return null;
            }
            info.tn = data.optString("tn");
            info.mode = data.optString("mode", "00");
            info.orderId = data.optString("order_id");
            return info;
        }
    }

    /** 微信H5：在网页中打开的支付地址 */
    public static class WxH5Info extends WayPayInfo {
        private String url;

        public String getUrl() {
            return url;
        }

        @Override
        public boolean success() {
            return super.success() && !TextUtils.isEmpty(url);
        }

        public static WxH5Info toWxH5Info(String json, String payMark) {
            WxH5Info info = new WxH5Info();
            JSONObject data = parse(info, json, payMark);
            if (data == null) {
                return null;
            }
            info.url = data.optString("url");
            return info;
        }
    }
}
