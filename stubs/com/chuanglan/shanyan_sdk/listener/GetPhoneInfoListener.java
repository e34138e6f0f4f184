// Stand-in for ShanYan's GetPhoneInfoListener: receives the result of the number prefetch (code, result text).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
