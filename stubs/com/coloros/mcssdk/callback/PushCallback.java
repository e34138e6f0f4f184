// Stand-in for OPPO push's PushCallback: results of register and unregister (code 0 is success).
package com.coloros.mcssdk.callback;

public interface PushCallback {

    void onRegister(int code, String registerId);

    void onUnRegister(int code);
}
