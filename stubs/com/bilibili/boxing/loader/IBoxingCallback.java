// Replacement for the unserved library Boxing (com.bilibili:boxing): result of a raw image load.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
