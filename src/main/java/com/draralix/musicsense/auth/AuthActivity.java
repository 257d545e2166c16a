/*
 * Starts with AuthMethodFragment and swaps the other auth screens in on the back stack when the
 * fragment callbacks ask. E-mail sign-in and sign-up share one login request, and Facebook sign-in
 * trades the SDK's token through fbAuth. Every success goes through signedIn and every failure
 * through showError. signedIn stores the account, starts the background services, reads the device
 * library and opens the first feed, clearing this task. Results from Facebook's screen come back
 * through onActivityResult to callbackManager, which in turn calls onSuccess, onCancel or onError
 * here.
 */
package com.draralix.musicsense.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.analytics.firebase.FirebaseEvents;
import com.draralix.musicsense.analytics.firebase.FirebaseParams;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.api.user.UserInfo;
import com.draralix.musicsense.base.BaseActivity;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.feed.AbstractFeed;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.MusicCollectionEntity;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.util.MapUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Hosts the auth screens (AuthMethodFragment first) and runs their requests. There is no sign-up
 * request: signing in with an e-mail the server doesn't know registers it, and the name is then
 * sent as a profile update. Request callbacks come on connection threads.
 */
public class AuthActivity extends BaseActivity implements AuthFragmentCallback, FacebookCallback<LoginResult> {

    /**
     * The tag every request made here is sent with.
     */
    public static final String TAG = AuthActivity.class.getSimpleName();

    /**
     * Set by AuthMethodFragment, which registers this activity on it as the Facebook callback.
     */
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // After a re-creation the manager restores the screen that was shown, so the first screen
        // is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.auth_container, new AuthMethodFragment(), AuthMethodFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs callbackManager to be set already by AuthMethodFragment, since every result is
        // passed to it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each screen goes on the back stack under its own tag, so back returns to the previous screen
     * and popBackStack leaves the current one.
     */
    private void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auth_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void moveToLoginWithEmail() {
        // The e-mail path opens the sign-up form.
        show(new SignUpFragment(), SignUpFragment.TAG);
    }

    @Override
    public void moveToHaveAnAccount() {
        show(new LoginFragment(), LoginFragment.TAG);
    }

    @Override
    public void moveToRestorePassword() {
        show(new RestorePasswordFragment(), RestorePasswordFragment.TAG);
    }

    @Override
    public void loginWithFacebook() {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_ENTER, AnalyticsHelper.ENTER_FACEBOOK);
        // Asks for profile, e-mail and friends read permissions; the outcome arrives later in
        // onSuccess, onCancel or onError.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    public void dismissKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void signUp(String email, String password, String name) {
        // Sign-up is a sign-in with a name, and the flag picks the registration analytics and
        // error text.
        signIn(email, password, name, true);
    }

    /**
     * On sign-up a known e-mail with another password comes back as wrong-password, which
     * ErrorUtil shows as "already registered".
     */
    @Override
    public void signIn(String email, String password, final String name, final boolean isSignUp) {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_ENTER, AnalyticsHelper.ENTER_EMAIL);
        RequestUtil.Users.withTag(TAG).login(email, password, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(final JsonObject response) {
                App.getAnalyticsDelegate().sendAnalyticEvent(isSignUp ? FirebaseEvents.REGISTRATION.REGISTRATION_SUCCESS
                        : FirebaseEvents.LOGIN.LOGIN_FROM_EMAIL_SUCCESS, null);
                // Without a name, as in a plain sign-in, there is no profile update.
                if (TextUtils.isEmpty(name)) {
                    signedIn(response, false);
                    return;
                }
                // The profile is read after the update, whether it worked or not.
                RequestUtil.MusicFeed.withTag(TAG).updateUser(new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject updated) {
                        // response is the login reply, not the update's, so signedIn always stores
                        // the user from the login.
                        signedIn(response, false);
                    }

                    @Override
                    public void error(String errorCode) {
                        signedIn(response, false);
                    }
                }, MapUtil.asMap("name", name));
            }

            @Override
            public void error(String errorCode) {
                // errorCode is passed both as the analytics error type and as the text ErrorUtil
                // turns into a message.
                showError(isSignUp ? FirebaseEvents.REGISTRATION.REGISTRATION_ERROR
                        : FirebaseEvents.LOGIN.LOGIN_FROM_EMAIL_ERROR, errorCode, errorCode, isSignUp);
            }
        });
    }

    /**
     * On success it says so and goes back to the sign-in screen.
     */
    @Override
    public void restorePassword(String email) {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_ENTER, AnalyticsHelper.RESET_EMAIL);
        RequestUtil.Users.withTag(TAG).resetPassword(email, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject response) {
                App.getAnalyticsDelegate().sendAnalyticEvent(FirebaseEvents.REMAIN_PASSWORD.REMAIN_PASSWORD_SUCCESS, null);
                // The toast and the pop are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AuthActivity.this, R.string.auth_restore_sent, Toast.LENGTH_LONG).show();
                        getSupportFragmentManager().popBackStack();
                    }
                });
            }

            @Override
            public void error(String errorCode) {
                showError(FirebaseEvents.REMAIN_PASSWORD.REMAIN_PASSWORD_ERROR, errorCode, errorCode, false);
            }
        });
    }

    /**
     * Facebook's token is exchanged for the app's session.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        // fbAuth answers with a raw string, which is parsed into the same kind of object the
        // e-mail login hands to signedIn.
        RequestUtil.Users.withTag(TAG).fbAuth(loginResult.getAccessToken().getToken(), new ConnectionCallback<String>() {
            @Override
            public void success(String response) {
                App.getAnalyticsDelegate().sendAnalyticEvent(FirebaseEvents.LOGIN.LOGIN_FROM_FACEBOOK_SUCCESS, null);
                // true marks the profile as coming from Facebook.
                signedIn(new JsonParser().parse(response).getAsJsonObject(), true);
            }

            @Override
            public void error(String errorCode) {
                showError(FirebaseEvents.LOGIN.LOGIN_FROM_FACEBOOK_ERROR, errorCode, errorCode, false);
            }
        });
    }

    /**
     * A cancelled Facebook sign-in stays on the current screen with no message.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        Crashlytics.logException(error);
        // Shows the SDK's own message rather than a server code, with a fixed error type for
        // analytics.
        showError(FirebaseEvents.LOGIN.LOGIN_FROM_FACEBOOK_ERROR, FirebaseParams.ERROR.FACEBOOK_INTERNAL_ERROR,
                error.getMessage(), false);
    }

    private void showError(String event, String errorType, final String error, final boolean isSignUp) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseParams.ERROR.ERROR_TYPE, errorType);
        // The analytics event is sent on the caller's thread; only the toast is posted to the UI
        // thread.
        App.getAnalyticsDelegate().sendAnalyticEvent(event, bundle);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorUtil.showErrorToast(AuthActivity.this, error, isSignUp);
            }
        });
    }

    /**
     * After any sign-in: keeps the account and the profile, starts the favourites sync and the
     * push registration, reads the music collection, and makes the first feed, which ends in
     * CoreActivity.
     */
    private void signedIn(JsonObject userInfo, boolean fromFacebook) {
        // The account is saved before the profile request, the sync and the push registration that
        // follow.
        App.getPrefs().setUserInfo(UserInfo.fromJson(userInfo));
        UserProfilePreference.writeFromFacebook(fromFacebook);
        UserProfilePreference.getInstance().sendProfileReq();
        App.getFavoritesSyncService().start();
        App.get().startGCMService();
        readMusicCollection();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // player_next is read only beside a seed key; with it the collection artist seeds the feed.
                Intent intent = new Intent(AuthActivity.this, MainFeedActvity.class);
                intent.putExtra(AbstractFeed.KEY_TYPE, "DEFAULT");
                intent.putExtra(AbstractFeed.KEY_PLAYER_ACTIVITY_NEXT, true);
                // Clears the task, so back from the feed doesn't return to sign-in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * The device's music library: each track is kept in MusicCollection and sent to the server,
     * and the artist with the most tracks seeds the first feed. An empty or unreadable library
     * leaves the default seed. Runs on the request's thread, before the first feed starts.
     */
    private void readMusicCollection() {
        // Without the read permission the library is skipped, and nothing is asked for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the album, artist and title columns are read.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE},
                null, null, null);
        if (cursor == null) {
            return;
        }
        JsonArray tracks = new JsonArray();
        try {
            // Each row is stored in the local table and added to the upload batch.
            while (cursor.moveToNext()) {
                MusicCollectionEntity track = MusicCollectionEntity.fromDeviceData(cursor);
                getContentResolver().insert(Tables.MusicCollectionColumns.CONTENT_URI, track.toContentValues());
                tracks.add(track.toJson());
            }
        } finally {
            // The finally block closes the cursor even when converting or inserting a row throws.
            cursor.close();
        }
        // With an empty library there is no upload and no artist query.
        if (tracks.size() == 0) {
            return;
        }
        // Locale.US keeps the date digits and format the same whatever the device locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The upload result is ignored; the seed below comes from the local table, not from the
        // server.
        RequestUtil.MusicFeed.withTag(TAG).musicCollection("Android", Build.MODEL, date, tracks, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject response) {
            }

            @Override
            public void error(String errorCode) {
            }
        });
        // The extended URI groups the rows by artist.
        Cursor top = getContentResolver().query(Tables.MusicCollectionColumns.CONTENT_URI_EXTENDED,
                new String[]{Tables.MusicCollectionColumns.KEY_ARTIST, "COUNT(*) AS tracks"},
                Tables.MusicCollectionColumns.KEY_ARTIST + " != ?", new String[]{""}, "tracks DESC");
        // Sorted by count, highest first, so the first row is the artist with the most tracks.
        // Example: counts 12, 5 and 3 pick the artist with 12.
        if (top.moveToFirst()) {
            App.getPrefs().setCollectionArtist(top.getString(0));
        }
        // Closed whether or not a row came back.
        top.close();
    }
}
