// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the cache modes of a request.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** The network only (the library followed the HTTP cache headers here; this replacement does not). */
    DEFAULT,
    /** The network only; nothing is cached. */
    NO_CACHE,
    /** The network; when it fails, the cached answer (onCacheSuccess), if there is one. */
    REQUEST_FAILED_READ_CACHE,
    /** The cached answer (onCacheSuccess) if there is a good one, the network otherwise. */
    IF_NONE_CACHE_REQUEST,
    /** The cached answer first (onCacheSuccess), then the network all the same. */
    FIRST_CACHE_THEN_REQUEST
}
