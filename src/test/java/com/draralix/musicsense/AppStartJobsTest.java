/*
 * Tests the app's start against the stub server. RestartedApp signs two accounts in through raw
 * HTTP posts, has one follow the other and stores the follower's session cookie in the app's
 * PersistentCookieStore, all before App.onCreate runs, so the first sync starts with a signed-in
 * user and a follow already on the server. The sync test hands TestSession.await a condition that
 * holds once the local following table holds exactly the followed id. The permission test opens
 * the first screen twice, answering its request first with a refusal and then with a grant, and
 * checks the location listener and the move on to CoreActivity each time.
 */
package com.draralix.musicsense;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draralix.musicsense.auth.AuthActivity;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.util.net.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the App's first social sync and the first screen's permission request. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    /** A POST to the stub server's API as another client would send it; the reply and its session cookie header. */
    static Object[] post(String cookie, String path, String... form) throws Exception {
        // The form pairs are joined with "&" into the body as given, so callers pass them already
        // in name=value form.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null cookie sends no Cookie header, as for a sign-in.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(String.join("&", form).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Copies until read reports the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        // Index 0 is the reply parsed as a JSON object, index 1 the raw Set-Cookie header, or null
        // when the reply has none.
        return new Object[]{JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject(), c.getHeaderField("Set-Cookie")};
    }

    /**
     * The app started again on a device where an earlier run signed in (its cookie is in the app's store) and
     * the user follows someone, before this version's first sync ever ran.
     */
    public static class RestartedApp extends App {
        /**
         * Static so that the test method can read the id that the app's onCreate stored;
         * Robolectric creates the application before the test body runs.
         */
        static String followed;

        @Override
        public void onCreate() {
            try {
                // Only the friend's user id is kept from its sign-in reply.
                followed = ((JsonObject) post(null, "/users/sign_in", "email=start-sync-friend@example.com", "password=pw")[0]).get("id").getAsString();
                // The follower's session cookie, with its attributes still attached.
                String setCookie = (String) post(null, "/users/sign_in", "email=start-sync@example.com", "password=pw")[1];
                // split(";")[0] keeps only the name=value part, the form a Cookie header takes.
                post(setCookie.split(";")[0], "/music_sense/follow", "user_id=" + followed);
                // Going through a CookieManager backed by the app's store saves the cookie as a
                // real response would, scoped to the stub server's URI.
                new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL).put(URI.create(StubServer.baseUrl()),
                        Collections.singletonMap("Set-Cookie", Collections.singletonList(setCookie)));
            } catch (Exception e) {
                // A failed setup fails the test instead of starting an app with no session.
                throw new AssertionError(e);
            }
            // Called last, so the App's start jobs find the cookie and the follow already in
            // place.
            super.onCreate();
        }
    }

    /**
     * Collects the id column of every row of the following table.
     */
    private static List<String> followingIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = App.get().getContentResolver().query(Tables.FollowingColumns.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndex("id")));
        }
        return ids;
    }

    @Test
    @Config(application = RestartedApp.class)
    public void firstStartSyncsTheFollowedUsersIntoTheLocalTable() {
        // List equality: exactly one row, the followed user's id.
        TestSession.await(() -> followingIds().equals(Collections.singletonList(RestartedApp.followed)));
    }

    /** The first screen asks the user, then goes on to the hub (signed in here) whatever the answer. */
    private static void answer(int result) {
        // setup() runs the activity through resume, by which point it has requested the
        // permissions.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        Application app = (Application) App.get();
        // The request shows up as a started activity with the system's request action; the next
        // line checks that nothing else started before the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A grant is also recorded on the shadow app so later permission checks see it; a refusal
        // leaves it unchanged.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Advances the main looper's clock by 2 s so that work posted with a delay up to then runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // signed in: the login buttons never show
        assertEquals(View.GONE, activity.findViewById(R.id.button_layout).getVisibility());
        // Taking this started activity off the queue leaves it empty for the next call's check
        // that nothing else started.
        assertEquals(CoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstScreenAsksForPermissionsAndGoesOnWhateverTheAnswer() {
        // The session must exist before the screen opens, so that both answers lead on to the hub.
        TestSession.signIn("start-permissions@example.com", "secret");
        // refused: no location client
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(App.getGoogleApiLocationListener());
        // allowed: the location client is built
        answer(PackageManager.PERMISSION_GRANTED);
        assertNotNull(App.getGoogleApiLocationListener());
    }
}
