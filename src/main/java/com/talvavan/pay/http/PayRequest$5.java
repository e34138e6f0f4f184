package com.talvavan.pay.http;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.talvavan.pay.model.RecordModel;
import com.talvavan.pay.model.ResultModel;
import com.lzy.okgo.model.Response;

/**
 * Passes the record results to the callback on both success and error. On error this is whatever
 * body the response holds, and nothing happens without a callback.
 */
final class PayRequest$5 extends RecordCallback {
    OnDataCallBack val$callback;

    PayRequest$5(final OnDataCallBack onDataCallBack) {
        this.val$callback = onDataCallBack;
    }

    @Override
    public void onSuccess(final Response<ResultModel<RecordModel>> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(response.body());
        }
    }

    @Override
    public void onError(final Response<ResultModel<RecordModel>> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(response.body());
        }
    }
}
