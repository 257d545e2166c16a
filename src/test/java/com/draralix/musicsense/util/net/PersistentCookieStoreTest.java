/*
 * Checks that cookies in PersistentCookieStore outlive the store object: a new store on the same
 * context finds the login cookie by name and by URI, and removeAll clears it for later stores.
 */
package com.draralix.musicsense.util.net;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {

    /** The login cookie as AuthMethodFragment looks for it, or null. */
    private static HttpCookie auth(CookieStore store) {
        for (HttpCookie cookie : store.getCookies()) {
            if (cookie.getName().equalsIgnoreCase("tentracksauth")) {
                return cookie;
            }
        }
        return null;
    }

    @Test
    public void newInstanceKeepsLoginCookieAndRemoveAllDropsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sign-in response sets the cookie through the CookieManager, as App wires it.
        new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL).put(
                URI.create("https://balancer.example/api/users/sign_in"),
                Collections.singletonMap("Set-Cookie", Collections.singletonList("tentracksauth=token1; Path=/")));

        PersistentCookieStore restarted = new PersistentCookieStore(context);
        assertEquals("token1", auth(restarted).getValue());
        // The cookie was set with Path=/ on the sign-in URI, so get for another path on the same
        // host must return it too.
        assertEquals("token1", restarted.get(URI.create("https://balancer.example/api/musicfeed/suggest")).get(0).getValue());

        restarted.removeAll();
        assertNull(auth(restarted));
        // A fresh store is checked as well, so removeAll must clear the kept copy and not only
        // this instance's memory.
        assertNull(auth(new PersistentCookieStore(context)));
    }
}
