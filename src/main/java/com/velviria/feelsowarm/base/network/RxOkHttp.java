package com.velviria.feelsowarm.base.network;

import android.content.Context;

/**
 * RxRequest under the name some API classes use: RxOkHttp.Builder.newBuilder(context) starts the
 * same builder as RxRequest.RxRequestBuilder.create(context).
 */
public class RxOkHttp {

    public static final class Builder {

        private Builder() {
        }

        public static RxRequest.RxRequestBuilder newBuilder(Context context) {
            return RxRequest.RxRequestBuilder.create(context);
        }
    }
}
