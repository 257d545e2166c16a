/*
 * Drives the sign-up, sign-in, password-reset, Facebook and logout flows of AuthActivity against
 * the stub server, plus the first feed chosen from the device's audio library. Helpers click by
 * view id and return the fragment then in auth_container. They wait with the clock moving 50 ms a
 * round, since replies arrive on connection threads. awaitStarted hands back the intent of the
 * wanted activity so a test can build it or check its flags. MediaLibrary serves, under the
 * "media" authority, whatever tracks a test puts in its static array.
 */
package com.draralix.musicsense.auth;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.editprofile.EditProfileActivity;
import com.draralix.musicsense.feed.AbstractFeed;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.endServices;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.openCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void setUp() {
        // Grants in advance the permissions a person would allow on the first screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void endProcess() {
        // JUnit runs this after every test, failed ones included.
        endServices();
    }

    /** Idles the main looper, the clock moving, until the condition holds; replies come on the connection threads. */
    private static void await(Callable<Boolean> condition) {
        // The clock moves 50 ms a round, so screens that post delayed work get to run it.
        TestSession.await(50, condition);
    }

    /**
     * Every started activity it pops is dropped unless it names the wanted class, so an unrelated
     * start in between doesn't end the wait. After 30 s with no match, TestSession.await fails the
     * test.
     */
    private static Intent awaitStarted(Class<?> activity) {
        Intent[] started = {null};
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    private static void awaitToast(int text) {
        // Compares the latest toast's text with the string resource, so a matching toast left from
        // earlier would also pass.
        await(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AuthActivity startAuth() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Three seconds of simulated time cover the screen's 2 s check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static Fragment click(AuthActivity activity, int id) {
        // performClick returns true only if a click listener was called. The idle then commits the
        // fragment change before the container is read.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.auth_container);
    }

    private static void type(AuthActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers the account as the server does for a new e-mail, and leaves no session behind. */
    private static void register(String email, String password) {
        // signIn registers a new e-mail. Clearing the cookies then leaves the account on the
        // server and no session in the app.
        TestSession.signIn(email, password);
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
    }

    private static void login(AuthActivity activity, String email, String password) {
        type(activity, R.id.auth_et_login, email);
        type(activity, R.id.auth_et_password, password);
        // The same button submits the sign-up, sign-in and reset forms.
        click(activity, R.id.auth_sign_up_button);
    }

    @Test
    public void signUpRegistersTheAccountWithItsNameAndMakesTheFirstFeed() {
        AuthActivity activity = startAuth();
        assertTrue(click(activity, R.id.auth_login_w_email) instanceof SignUpFragment);
        type(activity, R.id.auth_et_name, "Ann Lee");
        login(activity, "ann@example.com", "secret");

        // Sign-up ends on MainFeedActvity with KEY_PLAYER_ACTIVITY_NEXT set.
        Intent feed = awaitStarted(MainFeedActvity.class);
        assertTrue(feed.getBooleanExtra(AbstractFeed.KEY_PLAYER_ACTIVITY_NEXT, false));
        assertTrue(TestSession.isSignedIn());
        assertEquals("ann@example.com", App.getPrefs().getUserInfo().email);
        // The profile holding the name is filled in after the screen changes, so the test waits
        // for it.
        await(() -> UserProfilePreference.toUserProfile() != null && "Ann Lee".equals(UserProfilePreference.toUserProfile().getName()));
    }

    /** The device's audio library, the host's part: made-up tracks (album, artist, title). */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; set it first,
         * since query reads it.
         */
        static String[][] tracks;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query returns all tracks as
            // album, artist and title columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{"album", "artist", "title"});
            for (String[] track : tracks) cursor.addRow(track);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs up with this library on the device and runs the first feed; the feed as the server keeps it. */
    private static JsonObject firstFeedWithLibrary(String[]... tracks) {
        MediaLibrary.tracks = tracks;
        // Registers the provider under the "media" authority, so the app's library queries reach
        // it.
        Robolectric.buildContentProvider(MediaLibrary.class).create("media");
        startAuth().signUp("lib@example.com", "secret", null);
        MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, awaitStarted(MainFeedActvity.class)).setup().get();
        // The start-listening button shows once the feed screen has loaded.
        await(() -> feed.findViewById(R.id.generate_start_listening) != null);
        // One item from the history's first page: the feed sign-up made.
        return TestSession.request(cb -> RequestUtil.MusicFeed.withTag("test").getFeedHistory(1, 0, cb))
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void theFirstFeedIsOfTheArtistWithTheMostTracksOnTheDevice() {
        // Columns are album, artist, title, so Mira Solen has two tracks and Lantern Hollow one;
        // Mira Solen is expected.
        JsonObject feed = firstFeedWithLibrary(new String[]{"Blue Hours", "Mira Solen", "Rain on Tin"},
                new String[]{"Ember Roads", "Lantern Hollow", "Last Ferry"}, new String[]{"Blue Hours", "Mira Solen", "Small Talk Blues"});
        assertEquals("ARTIST", feed.get("type").getAsString());
        assertEquals("Mira Solen", feed.get("artist").getAsString());
        Cursor rows = App.get().getContentResolver().query(Tables.MusicCollectionColumns.CONTENT_URI, null, null, null, null);
        // All three tracks are copied into the local collection table.
        assertEquals(3, rows.getCount());
        rows.close();
        // The server's track count may lag behind the local table, so the request is repeated
        // until it reports 3.
        await(() -> TestSession.request(cb -> RequestUtil.MusicFeed.withTag("test").profile("me", cb))
                .getAsJsonObject("result").get("music_collection_tracks_count").getAsInt() == 3);
    }

    @Test
    public void anEmptyLibraryKeepsTheDefaultFirstFeed() {
        // With no tracks on the device the first feed stays DEFAULT.
        assertEquals("DEFAULT", firstFeedWithLibrary().get("type").getAsString());
    }

    @Test
    public void signInShowsAWrongPasswordAndThenSignsIn() {
        // Leaves the account on the server but no session, so the screen starts signed out.
        register("bob@example.com", "right");
        AuthActivity activity = startAuth();
        click(activity, R.id.auth_login_w_email);
        // On the e-mail screen this id switches to the sign-in form.
        assertTrue(click(activity, R.id.auth_have_an_account) instanceof LoginFragment);

        login(activity, "bob@example.com", "wrong");
        awaitToast(R.string.error_wrong_password);
        // A wrong password must leave no session cookie.
        assertFalse(TestSession.isSignedIn());

        login(activity, "bob@example.com", "right");
        awaitStarted(MainFeedActvity.class);
        assertTrue(TestSession.isSignedIn());
        assertFalse(UserProfilePreference.isFromFacebook());
    }

    @Test
    public void passwordResetIsSentAndLeadsBackToSignIn() {
        register("cat@example.com", "secret");
        AuthActivity activity = startAuth();
        click(activity, R.id.auth_login_w_email);
        click(activity, R.id.auth_have_an_account);
        // on the sign-in screen the same id is "forgot password"
        assertTrue(click(activity, R.id.auth_have_an_account) instanceof RestorePasswordFragment);

        type(activity, R.id.auth_et_login, "cat@example.com");
        click(activity, R.id.auth_sign_up_button);
        awaitToast(R.string.auth_restore_sent);
        // Once the reset is sent, the container is back on the sign-in form.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.auth_container) instanceof LoginFragment);
    }

    @Test
    public void passwordResetForAnUnknownEmailSaysThereIsNoSuchUser() {
        AuthActivity activity = startAuth();
        click(activity, R.id.auth_login_w_email);
        click(activity, R.id.auth_have_an_account);
        // The third click lands on the reset form, as in the test above.
        click(activity, R.id.auth_have_an_account);
        type(activity, R.id.auth_et_login, "nobody@example.com");
        click(activity, R.id.auth_sign_up_button);
        awaitToast(R.string.error_unknown_user);
    }

    @Test
    public void facebookSuccessSignsInThroughFbAuth() {
        AuthActivity activity = startAuth();
        // A token built by hand, so no Facebook request is made.
        AccessToken token = new AccessToken("fb-token-dan", "0", "dan", null, null, null, null, null, null);
        // The activity's callback is called directly, as the Facebook SDK would call it on
        // success.
        activity.onSuccess(new LoginResult(token, Collections.<String>emptySet(), Collections.<String>emptySet()));

        awaitStarted(MainFeedActvity.class);
        assertTrue(TestSession.isSignedIn());
        assertTrue(UserProfilePreference.isFromFacebook());
        assertNotNull(App.getPrefs().getUserInfo().id);
    }

    @Test
    public void logoutReturnsToAuthWithTheSessionGone() {
        AuthActivity auth = startAuth();
        // Signs in through the activity, so its own success path stores the profile awaited below.
        auth.signIn("eve@example.com", "secret", null, false);
        awaitStarted(MainFeedActvity.class);
        await(() -> UserProfilePreference.toUserProfile() != null);
        // with the services every activity starts on a device
        CoreActivity core = openCore();
        // The log-out button is then looked up in the hub itself.
        EditProfileActivity.start(core, "Eve");
        shadowOf(Looper.getMainLooper()).idle();
        core.findViewById(R.id.button_log_out).performClick();

        Intent back = awaitStarted(AuthActivity.class);
        // The auth screen is started with CLEAR_TASK, wiping the task's earlier activities.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(TestSession.isSignedIn());
        assertNull(UserProfilePreference.toUserProfile());

        // signed out, the first screen stays: no hub after its 2 s check
        Robolectric.buildActivity(AuthActivity.class, back).setup();
        // Moves the clock past the 2 s check, after which no activity may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A sign-out before the player or the downloads ever started still ends the session and empties the settings. */
    @Test
    public void logoutWithoutStartedServicesEndsTheSession() {
        TestSession.signIn("fay@example.com", "secret");
        Preferences prefs = App.getPrefs();
        // A stored feed id lets the test see logout empty the settings.
        prefs.setFeedID("f-fay");
        App.logout();
        assertFalse(TestSession.isSignedIn());
        // The stored feed id reads back as an empty string once the settings are cleared.
        assertEquals("", prefs.getFeedID());
    }
}
