package com.draralix.musicsense.api;

import com.google.gson.JsonObject;
import com.draralix.musicsense.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's own requests against the stub backend: the session cookie, and error replies. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    private static class Reply implements ConnectionCallback<JsonObject> {
        JsonObject body;
        String error;

        @Override
        public void success(JsonObject response) {
            body = response;
        }

        @Override
        public void error(String errorMessage) {
            error = errorMessage;
        }

        Reply await() {
            TestSession.await(() -> body != null || error != null);
            return this;
        }
    }

    @Test
    public void callNeedsTheSessionCookieThatSignInLeaves() {
        Reply before = new Reply();
        RequestUtil.Users.withTag(this).userInfo(before);
        assertEquals("not-signed-in", before.await().error);

        TestSession.signIn("requests@example.com", "secret");
        Reply info = new Reply();
        RequestUtil.Users.withTag(this).userInfo(info);
        assertNull(info.await().error);
        assertEquals("requests@example.com", info.body.get("email").getAsString());
    }
}
