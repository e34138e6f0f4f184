// Stand-in for ShanYan's OneKeyLoginListener: receives the result of the one-key login (code, result text).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
