/*
 * Shows an error toast when a request fails. It prefers the message of a parsed StateResult or
 * HttpBaseModel body. If there is no parsed body, it parses the raw response body as a
 * StateResult. With neither body, it shows a generic failure string. The exception is logged first
 * in every case.
 */
package com.velviria.feelsowarm.base.alert;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.plat.base.R;

public abstract class ErrorToastCallback<T> extends GsonCallback<T> {

    @Override
    public void onError(Response<T> response) {
        com.lzy.okgo.utils.OkLogger.printStackTrace(response.getException());

        // A non-null body of any other type returns without showing a toast.
        T result = response.body();
        if (result != null) {
            if (result instanceof StateResult) {
                ToastUtils.getInstance().show(((StateResult) result).getMsg());
            }else if (result instanceof HttpBaseModel) {
                ToastUtils.getInstance().show(((HttpBaseModel) result).getMsg());
            }
            return;
        }

        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
            try {
                // string() reads the raw body stream. A parse failure is printed, and the method
                // then returns without the generic toast.
                StateResult error = GsonHolder.fromJson(response.getRawResponse().body().string(), StateResult.class);
                if (error != null) {
                    ToastUtils.getInstance().show(error.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Reached only when there is neither a parsed body nor a raw response body.
        ToastUtils.getInstance().show(R.string.operate_fail);
    }
}
