// Stand-in for ShanYan's InitListener: receives the result of init (code, result text).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}
