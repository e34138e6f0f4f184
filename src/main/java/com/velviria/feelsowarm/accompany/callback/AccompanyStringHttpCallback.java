/*
 * Wraps MessageCallback for accompany requests so that a loading dialog shows over the current
 * activity on start and is dismissed on finish.
 */
package com.velviria.feelsowarm.accompany.callback;

import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager;
import com.velviria.feelsowarm.base.http.MessageCallback;

public abstract class AccompanyStringHttpCallback extends MessageCallback {

    @Override
    public void onStart(Request request) {

        super.onStart(request);
        AccompanyDialogManager.getInstance().showLoadingForCurrentActivity();
    }


    @Override
    public void onFinish() {

        super.onFinish();
        AccompanyDialogManager.getInstance().dismissLoading();
    }

}
