package com.talvavan.pay.http;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * Hands back the "id" field as a string. The callback gets null on a transport error, a non-JSON
 * body or a missing "id". Without a callback, nothing happens.
 */
final class PayRequest$3 extends StringCallback {
    OnDataCallBack val$callback;

    PayRequest$3(final OnDataCallBack onDataCallBack) {
        this.val$callback = onDataCallBack;
    }

    @Override
    public void onSuccess(final Response<String> response) {
        if (this.val$callback != null) {
            try {
                final String string = new JSONObject(response.body()).getString("id");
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
