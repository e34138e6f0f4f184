package oms.mmc.web.model;

import android.app.Activity;

import oms.mmc.pay.MMCPayController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds the service content of an online (H5) order the page asks to pay again when the page
 * did not send one: the order is identified by its online order id, as MMCPayFragment fills it in
 * for online orders.
 */
public class OnlineOrderRecover {

    public static MMCPayController.ServiceContent getServiceContent(Activity activity, String onLineOrderId) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("online_order_id", onLineOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MMCPayController.ServiceContent(1, attributes.toString());
    }
}
