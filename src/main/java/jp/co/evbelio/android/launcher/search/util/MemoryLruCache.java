package jp.co.evbelio.android.launcher.search.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The icon cache of MemoryCache, keyed by Contentable.getKey(). Entries are sized in bytes, so
 * maxSize is a byte budget. The owner is the MemoryCache that creates it.
 */
final class MemoryLruCache extends LruCache<String, Bitmap> {

    MemoryLruCache(MemoryCache owner, int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
