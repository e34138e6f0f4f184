/*
 * Process-wide holder, created lazily through a nested holder class, that keeps one pay callback
 * together with the Activity that registered it.
 */
package com.talvavan.pay.wx;

import android.app.Activity;

/**
 * <pre>
 *     desc   : 微信支付回调的单例持有者
 * </pre>
 */
public class WXPayCallBackInstance {
    private Activity activity;
    private OnWXPayEntryaCallBack callBack;
    
    public static WXPayCallBackInstance getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private WXPayCallBackInstance() {
    }
    
    public OnWXPayEntryaCallBack getCallBack() {
        // Returns the callback only while the registering Activity exists and is not finishing.
        // register must be called first, and reset drops both references.
        if (activity == null || activity.isFinishing()) return null;
        if (callBack != null) {
            return callBack;
        }
        return null;
    }
    
    public void reset() {
        callBack = null;
        activity = null;
    }
    
    public void register(Activity activity, OnWXPayEntryaCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }
    
    private static class SingletonHolder {
        private static final WXPayCallBackInstance INSTANCE = new WXPayCallBackInstance();
    }
}
