package com.talvavan.pay.http;

import android.content.Context;
import android.text.TextUtils;

import oms.mmc.pay.OrderAsync.OnDataCallBack;

/**
 * Chains registration into bindAccount. A null or empty installation id reports false. Otherwise
 * it binds the stored user id and passes the same callback on. The callback is used unchecked, so
 * it must be non-null.
 */
final class PayRequest$18 implements OnDataCallBack {
    OnDataCallBack val$callback;
    Context val$context;
    String val$tag;
    String val$userId;

    PayRequest$18(final String val$tag, final Context val$context, final String val$userId, final OnDataCallBack val$callback) {
        this.val$tag = val$tag;
        this.val$context = val$context;
        this.val$userId = val$userId;
        this.val$callback = val$callback;
    }

    @Override
    public void onCallBack(final Object o) {
        this.onInstallationIdReceived((String)o);
    }

    public void onInstallationIdReceived(final String s) {
        if (TextUtils.isEmpty(s)) {
            this.val$callback.onCallBack(false);
        }
        else {
            PayRequest.bindAccount(this.val$context, this.val$tag, s, this.val$userId, this.val$callback);
        }
    }
}
