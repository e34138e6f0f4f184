package com.talvavan.pay.http;

import android.content.Context;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.talvavan.pay.PayHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * Reports the boolean "paid" field. Parse failures and transport errors both report false, so
 * false does not prove the order is unpaid. If the context is invalid, nothing is delivered, and
 * otherwise the callback must be non-null.
 */
final class PayRequest$21 extends StringCallback {
    Context val$context;
    OnDataCallBack val$callback;

    PayRequest$21(final Context val$context, final OnDataCallBack val$callback) {
        this.val$context = val$context;
        this.val$callback = val$callback;
    }

    @Override
    public void onSuccess(final Response<String> response) {
        if (PayHelper.isContextInvalid(this.val$context)) {
            return;
        }
        try {
            boolean paid = new JSONObject(response.body()).getBoolean("paid");
            this.val$callback.onCallBack(paid);
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.val$callback.onCallBack(false);
            return;
        }
    }

    @Override
    public void onError(final Response<String> response) {
        if (PayHelper.isContextInvalid(this.val$context)) {
            return;
        }
        this.val$callback.onCallBack(false);
    }
}
