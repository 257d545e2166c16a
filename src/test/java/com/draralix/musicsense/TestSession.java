package com.draralix.musicsense;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;

import java.net.HttpCookie;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a signed-in session against the stub server (started by host.TestHostPlugin before each
 * App), and waiting for the app's background work (requests run on RequestUtil's worker threads and post
 * back to the main looper).
 */
public final class TestSession {
    private TestSession() {
    }

    /** Signs in (a new e-mail registers) through the app's own request; the cookie lands in its store. */
    public static JsonObject signIn(String email, String password) {
        final JsonObject[] reply = {null};
        final String[] error = {null};
        RequestUtil.Users.withTag("test").login(email, password, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject response) {
                reply[0] = response;
            }

            @Override
            public void error(String errorMessage) {
                error[0] = errorMessage;
            }
        });
        await(() -> reply[0] != null || error[0] != null);
        assertTrue("sign-in failed: " + error[0], reply[0] != null && isSignedIn());
        return reply[0];
    }

    public static boolean isSignedIn() {
        for (HttpCookie cookie : App.getHttpCookies()) {
            if (cookie.getName().equalsIgnoreCase(StubServer.COOKIE)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds; a throw counts as not yet. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting", last);
    }
}
