/*
 * Keeps the cache size limit, in megabytes, in a private SharedPreferences file and mirrors it
 * into FolderManipulator.MAXSIZE in bytes. MAXSIZE holds the saved value only after initCacheSize
 * or setCacheSize has run, and both readers fall back to 512 MB when nothing is stored.
 */
package com.draralix.musicsense.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralix.musicsense.App;

import ru.draralix.cashefolder.FolderManipulator;

public class CacheUtil {
    private static final String NAME_CACHE_PREF = "cache_pref";
    private static final String NAME_CACHE = "cache";

    public void initCacheSize() {
        SharedPreferences sp = App.get().getSharedPreferences(NAME_CACHE_PREF, Context.MODE_PRIVATE);
        int cacheSize = sp.getInt(NAME_CACHE, 512);
        // The 1024L makes the product a long: 512 gives 536,870,912 bytes, whereas an int product
        // would overflow from 2048 MB upward.
        FolderManipulator.MAXSIZE = cacheSize * 1024L * 1024;
    }

    public void setCacheSize(int size) {
        SharedPreferences sp = App.get().getSharedPreferences(NAME_CACHE_PREF, Context.MODE_PRIVATE);
        FolderManipulator.MAXSIZE = size * 1024L * 1024;
        // apply saves in the background; MAXSIZE is set before it, so the new limit takes effect
        // at once.
        sp.edit().putInt(NAME_CACHE, size).apply();
    }

    public int getCacheSize() {
        SharedPreferences sp = App.get().getSharedPreferences(NAME_CACHE_PREF, Context.MODE_PRIVATE);
        return sp.getInt(NAME_CACHE,512);
    }
}
