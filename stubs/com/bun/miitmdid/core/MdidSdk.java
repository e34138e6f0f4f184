// Stand-in for the MSA OAID SDK's MdidSdk: reports the device as not supported (see MdidSdkHelper).
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
