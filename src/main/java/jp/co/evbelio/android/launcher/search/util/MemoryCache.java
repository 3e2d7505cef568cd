/*
 * Lazily creates one shared holder for a MemoryLruCache whose maximum size is 1024 * 1024 * 2 =
 * 2,097,152. getCache builds the cache again if it is null, and clearCache evicts every entry but
 * keeps the same cache object.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.util.LruCache;

public final class MemoryCache {

    private static MemoryCache instance;

    private LruCache cache;

    public static MemoryCache getInstance() {
        if (instance == null)
            instance = new MemoryCache();

        return instance;
    }

    private MemoryCache() {
        Logger.debug("Caches");
        this.cache = this.createCache();
    }

    private LruCache createCache() {
        final int maxMemory = 1024 * 1024 * 2;
        return new MemoryLruCache(this, maxMemory);
    }

    public LruCache getCache() {
        if (this.cache == null)
            this.cache = this.createCache();

        return this.cache;
    }

    public void clearCache() {
        if (this.cache == null)
            return;

        this.cache.evictAll();
    }
}
