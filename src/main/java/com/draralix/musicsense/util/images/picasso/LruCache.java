package com.draralix.musicsense.util.images.picasso;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Cache;

/**
 * Picasso's memory cache: least recently used bitmaps go first once their bytes pass an eighth of
 * the app's memory class.
 */
public class LruCache implements Cache {

    private final android.util.LruCache<String, Bitmap> cache;

    public LruCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        cache = new android.util.LruCache<String, Bitmap>(am.getMemoryClass() * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    /**
     * Picasso's keys are the uri, a line feed, then the options of the request.
     */
    @Override
    public void clearKeyUri(String uri) {
        for (String key : cache.snapshot().keySet()) {
            if (key.startsWith(uri + '\n')) {
                cache.remove(key);
            }
        }
    }
}
