// Stand-in for OPPO push's PushAdapter: a PushCallback that ignores every result.
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int code, String registerId) {
    }

    @Override
    public void onUnRegister(int code) {
    }
}
