/*
 * Runs the app's own requests against the stub server. It checks that calls need the cookie
 * sign-in leaves, that a reply which is not a JSON object comes back as an error, that a queued
 * request whose tag is stopped never runs, and that playlists come a page at a time. Reply records
 * whichever callback fires. Its await lets TestSession move the main looper until one has.
 */
package com.draralix.musicsense.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The app's own requests against the stub backend: the session cookie, and error replies. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    /**
     * Both fields stay null until a reply arrives; await returns this so a call and its assertion
     * fit in one expression.
     */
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
        // Without a session cookie the stub server answers userInfo with the "not-signed-in"
        // error.
        assertEquals("not-signed-in", before.await().error);

        TestSession.signIn("requests@example.com", "secret");
        Reply info = new Reply();
        RequestUtil.Users.withTag(this).userInfo(info);
        assertNull(info.await().error);
        assertEquals("requests@example.com", info.body.get("email").getAsString());
    }

    /** A reply that is no JSON object is an error; requests of a stopped tag still waiting for a worker never run. */
    @Test
    public void oddRepliesAreErrorsAndStoppedRequestsStayUnsent() throws Exception {
        Reply page = new Reply();
        // the server's own not-found page, outside the API
        ConnectionPool.get().runConnection(new BaseConnection("get", "http://127.0.0.1:" + StubServer.port() + "/", null, page, true), this);
        assertNotNull(page.await().error);

        // both workers busy with replies that wait for the test
        CountDownLatch busy = new CountDownLatch(2), release = new CountDownLatch(1);
        // No session exists in this test, so each call fails. Its error callback counts down and
        // then blocks on release, holding its worker.
        for (int i = 0; i < 2; i++) {
            RequestUtil.Users.withTag(this).userInfo(new ConnectionCallback<JsonObject>() {
                @Override
                public void success(JsonObject response) {
                }

                @Override
                public void error(String errorMessage) {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        // Once both have counted down, any new request must wait in the queue.
        busy.await();
        Reply stopped = new Reply();
        RequestUtil.Users.withTag("stopped").userInfo(stopped);
        // Removes the queued "stopped" request before a worker frees up.
        ConnectionPool.get().stopConnections("stopped");
        release.countDown();
        Reply after = new Reply(), last = new Reply();
        RequestUtil.Users.withTag(this).userInfo(after);
        RequestUtil.Users.withTag(this).userInfo(last);
        // After and last got replies, so the queue ran past the point where stopped waited.
        after.await();
        last.await();
        // Run without a session, stopped would have got an error, so a null error shows it never
        // ran.
        assertNull(stopped.error);
    }

    @Test
    public void playlistsComeAPageAtATime() {
        TestSession.signIn("pages@example.com", "secret");
        for (String name : new String[]{"Older", "Newer"}) {
            TestSession.request(cb -> RequestUtil.MusicFeed.withTag(this).createPlaylist(name, null, new JsonArray(), cb));
        }
        // Two playlists, one item per page: this page holds Older, the one created first.
        JsonArray second = TestSession.request(cb -> RequestUtil.MusicFeed.withTag(this).getPlaylists("me", 1, 1, cb)).getAsJsonArray("items");
        assertEquals(1, second.size());
        assertEquals("Older", second.get(0).getAsJsonObject().get("name").getAsString());
    }
}
