package com.talvavan.pay.http;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.talvavan.pay.model.PayOrderModel;
import com.talvavan.pay.model.ResultModel;
import com.lzy.okgo.model.Response;

/**
 * Passes the parsed order results to the callback on both success and error. On error this is
 * whatever body the response holds, and nothing happens without a callback.
 */
final class PayRequest$14 extends ModelCallback<ResultModel<PayOrderModel>> {
    OnDataCallBack val$callback;

    PayRequest$14(final OnDataCallBack onDataCallBack) {
        this.val$callback = onDataCallBack;
    }

    @Override
    public void onSuccess(final Response<ResultModel<PayOrderModel>> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(response.body());
        }
    }

    @Override
    public void onError(final Response<ResultModel<PayOrderModel>> response) {
        if (this.val$callback != null) {
            this.val$callback.onCallBack(response.body());
        }
    }
}
