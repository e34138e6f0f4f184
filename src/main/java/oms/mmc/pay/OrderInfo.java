package oms.mmc.pay;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 订单服务返回的订单信息：{"code":200,"msg":"","data":{"id":..,"app_id":..,"product_prototype_id":..,
 * "attributes":..,"is_paid":..,"is_locked":..}}.
 */
public class OrderInfo {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Null for empty text, text that is not JSON, or a reply without a data object carrying an
     * order id. A missing code counts as 200.
     */
    public static OrderInfo toOrderInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject dataJson = root.optJSONObject("data");
            if (dataJson == null || TextUtils.isEmpty(dataJson.optString("id"))) {
                return null;
            }
            OrderInfo info = new OrderInfo();
            info.code = root.optInt("code", 200);
            info.msg = root.optString("msg");
            Data data = new Data();
            data.id = dataJson.optString("id");
            data.appId = dataJson.optString("app_id");
            data.productId = dataJson.optString("product_prototype_id");
            Object attributes = dataJson.opt("attributes");
            data.jsonAttributes = attributes == null || attributes == JSONObject.NULL ? "{}" : attributes.toString();
            data.isPaid = dataJson.optBoolean("is_paid");
            data.isLocked = dataJson.optBoolean("is_locked");
            info.data = data;
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Data {
        private String id;
        private String appId;
        private String productId;
        private String jsonAttributes;
        private boolean isPaid;
        private boolean isLocked;

        public String getId() {
            return id;
        }

        public String getAppId() {
            return appId;
        }

        public String getProductId() {
            return productId;
        }

        /** The order's attributes (the service content the order was placed with) as JSON text. */
        public String getJsonAttributes() {
            return jsonAttributes;
        }

        public boolean getIsPaid() {
            return isPaid;
        }

        public boolean getIsLocked() {
            return isLocked;
        }
    }
}
