/*
 * Base callback for accompany requests whose JSON decodes into T. It shows a loading dialog over
 * the current activity when a request starts and dismisses it when the request finishes. On error
 * it logs the exception and shows the best message it can find as a toast.
 */
package com.velviria.feelsowarm.accompany.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.util.ToastUtils;

public abstract class AccompanyHttpCallback<T> extends GsonCallback<T> {


    @Override public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        AccompanyDialogManager.getInstance().showLoadingForCurrentActivity();
    }


    @Override public void onFinish() {
        super.onFinish();
        AccompanyDialogManager.getInstance().dismissLoading();
    }

    @Override public void onError(Response<T> response) {
        OkLogger.printStackTrace(response.getException());
        T body = response.body();
        // A decoded body supplies the message only if it is a StateResult or an HttpBaseModel; any
        // other body type shows nothing.
        if (body != null) {
            if (body instanceof StateResult) {
                ToastUtils.getInstance().show(((StateResult) body).getMsg());
            } else if (body instanceof HttpBaseModel) {
                ToastUtils.getInstance().show(((HttpBaseModel) body).getMsg());
            }
        } else {
            // Without a decoded body, the raw response text is parsed as a StateResult, and read
            // or parse failures are only logged. When there is no raw body at all, a generic
            // failure string is shown.
            if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                try {
                    StateResult stateResult = GsonHolder.fromJson(response.getRawResponse().body().string(), StateResult.class);
                    if (stateResult != null) {
                        ToastUtils.getInstance().show(stateResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.getInstance().show(R.string.operate_fail);
            }
        }
    }

}
