package com.draralix.musicsense.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.DataProvider;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.editprofile.EditProfileActivity;
import com.draralix.musicsense.feed.AbstractFeed;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import ru.draralix.playercore.PlayerService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DataProvider.class, DataProvider.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper until the condition holds; replies come on the connection threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static Intent awaitStarted(final Class<?> activity) throws Exception {
        final Intent[] started = {null};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(activity.getName())) started[0] = next;
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void awaitToast(final int text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static boolean hasSession() {
        for (HttpCookie cookie : App.getHttpCookies()) {
            if (cookie.getName().equalsIgnoreCase(StubServer.COOKIE)) return true;
        }
        return false;
    }

    private static AuthActivity startAuth() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static Fragment click(AuthActivity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.auth_container);
    }

    private static void type(AuthActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers the account as the server does for a new e-mail, and leaves no session behind. */
    private static void register(String email, String password) throws Exception {
        final boolean[] done = {false};
        RequestUtil.Users.withTag("test").login(email, password, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject response) {
                done[0] = true;
            }

            @Override
            public void error(String errorMessage) {
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
    }

    private static void login(AuthActivity activity, String email, String password) {
        type(activity, R.id.auth_et_login, email);
        type(activity, R.id.auth_et_password, password);
        click(activity, R.id.auth_sign_up_button);
    }

    @Test
    public void signUpRegistersTheAccountWithItsNameAndMakesTheFirstFeed() throws Exception {
        AuthActivity activity = startAuth();
        assertTrue(click(activity, R.id.auth_login_w_email) instanceof SignUpFragment);
        type(activity, R.id.auth_et_name, "Ann Lee");
        login(activity, "ann@example.com", "secret");

        Intent feed = awaitStarted(MainFeedActvity.class);
        assertTrue(feed.getBooleanExtra(AbstractFeed.KEY_PLAYER_ACTIVITY_NEXT, false));
        assertTrue(hasSession());
        assertEquals("ann@example.com", App.getPrefs().getUserInfo().email);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserProfile profile = UserProfilePreference.toUserProfile();
                return profile != null && "Ann Lee".equals(profile.getName());
            }
        });
    }

    @Test
    public void signInShowsAWrongPasswordAndThenSignsIn() throws Exception {
        register("bob@example.com", "right");
        AuthActivity activity = startAuth();
        click(activity, R.id.auth_login_w_email);
        assertTrue(click(activity, R.id.auth_have_an_account) instanceof LoginFragment);

        login(activity, "bob@example.com", "wrong");
        awaitToast(R.string.error_wrong_password);
        assertFalse(hasSession());

        login(activity, "bob@example.com", "right");
        awaitStarted(MainFeedActvity.class);
        assertTrue(hasSession());
        assertFalse(UserProfilePreference.isFromFacebook());
    }

    @Test
    public void passwordResetIsSentAndLeadsBackToSignIn() throws Exception {
        register("cat@example.com", "secret");
        AuthActivity activity = startAuth();
        click(activity, R.id.auth_login_w_email);
        click(activity, R.id.auth_have_an_account);
        // on the sign-in screen the same id is "forgot password"
        assertTrue(click(activity, R.id.auth_have_an_account) instanceof RestorePasswordFragment);

        type(activity, R.id.auth_et_login, "cat@example.com");
        click(activity, R.id.auth_sign_up_button);
        awaitToast(R.string.auth_restore_sent);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.auth_container) instanceof LoginFragment);
    }

    @Test
    public void facebookSuccessSignsInThroughFbAuth() throws Exception {
        AuthActivity activity = startAuth();
        AccessToken token = new AccessToken("fb-token-dan", "0", "dan", null, null, null, null, null, null);
        activity.onSuccess(new LoginResult(token, Collections.<String>emptySet(), Collections.<String>emptySet()));

        awaitStarted(MainFeedActvity.class);
        assertTrue(hasSession());
        assertTrue(UserProfilePreference.isFromFacebook());
        assertNotNull(App.getPrefs().getUserInfo().id);
    }

    @Test
    public void logoutReturnsToAuthWithTheSessionGone() throws Exception {
        AuthActivity auth = startAuth();
        auth.signIn("eve@example.com", "secret", null, false);
        awaitStarted(MainFeedActvity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserProfilePreference.toUserProfile() != null;
            }
        });
        // started by every activity on a device
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        Robolectric.buildService(PlayerService.class).create();

        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        EditProfileActivity.start(core, "Eve");
        shadowOf(Looper.getMainLooper()).idle();
        core.findViewById(R.id.button_log_out).performClick();

        Intent back = awaitStarted(AuthActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(hasSession());
        assertNull(UserProfilePreference.toUserProfile());

        // signed out, the first screen stays: no hub after its 2 s check
        Robolectric.buildActivity(AuthActivity.class, back).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
