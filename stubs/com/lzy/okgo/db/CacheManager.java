// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the store of cached answers, kept in
// memory by cache key for as long as the process lives.
package com.lzy.okgo.db;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /**
     * A converted answer and the time it was stored (ms since the epoch).
     */
    public static final class Entry {
        public final Object data;
        public final long savedAt;

        Entry(Object data, long savedAt) {
            this.data = data;
            this.savedAt = savedAt;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized Entry get(String key) {
        return key == null ? null : entries.get(key);
    }

    public synchronized void replace(String key, Object data) {
        if (key != null) {
            entries.put(key, new Entry(data, System.currentTimeMillis()));
        }
    }

    /**
     * Drops the answer cached under key; true if there was one.
     */
    public synchronized boolean remove(String key) {
        return key != null && entries.remove(key) != null;
    }
}
