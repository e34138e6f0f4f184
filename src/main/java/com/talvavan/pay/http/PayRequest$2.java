package com.talvavan.pay.http;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * Reports the integer "deleted" count from the body. -1 stands for both a transport error and a
 * body without an integer "deleted", so callers cannot tell them apart.
 */
final class PayRequest$2 extends StringCallback {
    OnDataCallBack val$callback;

    PayRequest$2(final OnDataCallBack onDataCallBack) {
        this.val$callback = onDataCallBack;
    }

    @Override
    public void onSuccess(final Response<String> response) {
        if (this.val$callback != null) {
            try {
                final int deleted = new JSONObject(response.body()).getInt("deleted");
                this.val$callback.onCallBack(deleted);
            }
            catch (Exception ex) {
                this.val$callback.onCallBack(-1);
            }
        }
    }

    @Override
    public void onError(final Response<String> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(-1);
        }
    }
}
