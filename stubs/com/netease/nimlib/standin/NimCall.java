// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the future every call returns.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** An outcome already decided by the bus; setCallback hands it to the callback on the main thread. */
final class NimCall<T> implements AbortableFuture<T> {
    private final int code;
    private final T value;
    private volatile boolean aborted;

    private NimCall(int code, T value) {
        this.code = code;
        this.value = value;
    }

    static <T> NimCall<T> ok(T value) {
        return new NimCall<>(200, value);
    }

    static <T> NimCall<T> fail(int code) {
        return new NimCall<>(code, null);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        NimBus.post(() -> {
            if (aborted) {
                return;
            }
            if (code == 200) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        });
    }

    @Override
    public boolean abort() {
        aborted = true;
        return true;
    }
}
