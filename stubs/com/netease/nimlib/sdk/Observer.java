// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** An event listener; observers registered with register=true are called on the main thread. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
