package com.draralix.musicsense.util.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A CookieStore that keeps its cookies in SharedPreferences as well, so that a new instance (after
 * a restart) starts with the cookies of the last one, the login cookie among them. Lookups are
 * answered by the platform's in-memory store.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "cookie_store";

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    /**
     * Each cookie is saved under name|domain|path as the tab-separated fields uri, name, value,
     * domain, path, expiry time in ms (-1: none), secure, version. Expired ones are not restored.
     */
    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Object saved : prefs.getAll().values()) {
            String[] f = ((String) saved).split("\t", -1);
            long expiry = Long.parseLong(f[5]);
            if (expiry != -1 && expiry <= System.currentTimeMillis()) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(f[1], f[2]);
            if (!"null".equals(f[3])) cookie.setDomain(f[3]);
            if (!"null".equals(f[4])) cookie.setPath(f[4]);
            cookie.setMaxAge(expiry == -1 ? -1 : (expiry - System.currentTimeMillis()) / 1000);
            cookie.setSecure(Boolean.parseBoolean(f[6]));
            cookie.setVersion(Integer.parseInt(f[7]));
            store.add(URI.create(f[0]), cookie);
        }
    }

    private static String key(HttpCookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        // A max age of 0 deletes the cookie: it is saved as already expired and not restored.
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        prefs.edit().putString(key(cookie), TextUtils.join("\t", new Object[]{uri, cookie.getName(),
                cookie.getValue(), cookie.getDomain(), cookie.getPath(), expiry, cookie.getSecure(),
                cookie.getVersion()})).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
