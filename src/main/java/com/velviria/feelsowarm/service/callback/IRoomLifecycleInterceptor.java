/*
 * Declares a room interceptor that supplies a parameter array, reports its decision asynchronously
 * as a Boolean, and takes two ids for compereNotLeave.
 */
package com.velviria.feelsowarm.service.callback;

import android.support.annotation.NonNull;

import com.velviria.feelsowarm.base.callback.BaseCallBack;

public interface IRoomLifecycleInterceptor {
    @NonNull
    String[] getParams();

    void startInterceptor(@NonNull BaseCallBack<Boolean> callBack);

    void compereNotLeave(String id, String liveId);
}
