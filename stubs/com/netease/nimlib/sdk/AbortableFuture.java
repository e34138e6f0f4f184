// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk;

/** A pending result whose callback can be dropped before it runs. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
