package com.talvavan.pay.http;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * Hands back the raw "jobs" field as a string. The callback gets null on a transport error, a
 * non-JSON body or a missing field. Without a callback, nothing happens.
 */
final class PayRequest$4 extends StringCallback {
    OnDataCallBack val$callback;

    PayRequest$4(final OnDataCallBack onDataCallBack) {
        this.val$callback = onDataCallBack;
    }

    @Override
    public void onSuccess(final Response<String> response) {
        if (this.val$callback != null) {
            try {
                final String string = new JSONObject(response.body()).getString("jobs");
                this.val$callback.onCallBack(string);
            }
            catch (Exception ex) {
                this.val$callback.onCallBack(null);
            }
        }
    }

    @Override
    public void onError(final Response<String> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(null);
        }
    }
}
