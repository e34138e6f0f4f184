// Stand-in for ShanYan's OpenLoginAuthListener: receives whether the auth page opened (code, result text).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
