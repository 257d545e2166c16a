/*
 * Exercises the app's system-facing parts under Robolectric against the stub server: connectivity
 * broadcasts, push messages handed straight to MyGcmListenerService, GCM registration and location
 * fixes. Most tests sign in through TestSession first so the session cookie exists. They then call
 * the component directly and idle the main looper so posted work has run before anything is
 * asserted. connectivity and nextStartedService are shared by several tests: one fakes a network
 * change, the other reads which app service it started. push builds the Bundle shape the listener
 * reads.
 */
package com.draralix.musicsense;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.draralix.musicsense.auth.AuthActivity;
import com.draralix.musicsense.events.EventActionUpdated;
import com.draralix.musicsense.gcm.MyGcmListenerService;
import com.draralix.musicsense.model.MusicContext;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.services.ListeningEventUploadService;
import com.draralix.musicsense.social.UserNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system parts: the connectivity receiver, push messages, GCM registration and location. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /**
     * The shadow ConnectivityManager gets the new state before the broadcast goes out, so a
     * receiver that queries getActiveNetworkInfo sees what the extra says. The idle then runs
     * main-looper work the broadcast caused, such as a toast, before the caller asserts.
     */
    private static void connectivity(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started-service intents until one from the gcm or services package turns up and returns
     * its class name, or null once the queue is empty. Every intent it pops is consumed, so a call
     * also clears the queue before a later check.
     */
    private static String nextStartedService() {
        Intent intent;
        while ((intent = shadowOf((Application) App.get()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.startsWith("com.draralix.musicsense.gcm") || name.startsWith("com.draralix.musicsense.services")) return name;
        }
        return null;
    }

    @Test
    public void networkLossShowsANoticeAndItsReturnUploadsStoredEvents() {
        CoreActivity activity = TestSession.signedInCore("sys-net@example.com", "secret");
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the network Robolectric reports as active at the start, to bring it back after the
        // simulated loss.
        NetworkInfo online = cm.getActiveNetworkInfo();

        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(activity.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        // Drains whatever was started so far, including anything the loss started, so the next
        // call sees only what the reconnection starts.
        nextStartedService();

        connectivity(online);
        assertEquals(ListeningEventUploadService.class.getName(), nextStartedService());
    }

    /**
     * Counts EventActionUpdated posts on the default EventBus, which calls onEvent by its name and
     * parameter type. Read it only after idling the main looper.
     */
    public static class Subscriber {
        int actions;

        public void onEvent(EventActionUpdated event) {
            actions++;
        }
    }

    /**
     * The alert is JSON text: loc-key names the kind and loc-args holds the strings shown.
     * push("FOLLOWED_PUSH_NOTIFICATION", "Bob") gives
     * {"loc-key":"FOLLOWED_PUSH_NOTIFICATION","loc-args":["Bob"]}. The payload always names user
     * u42, so tests about another user overwrite "payload".
     */
    private static Bundle push(String action, String... args) {
        Bundle data = new Bundle();
        JsonObject alert = new JsonObject();
        alert.addProperty("loc-key", action);
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (String s : args) a.add(s);
        alert.add("loc-args", a);
        data.putString("alert", alert.toString());
        data.putString("payload", "{\"user_id\":\"u42\"}");
        return data;
    }

    /** Google Play services are absent: the message is handed to onMessageReceived as they would hand it. */
    @Test
    public void pushMessagesNotifyCountAndUpdateTheActionsBadge() {
        TestSession.signIn("sys-push@example.com", "secret");
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // A like from Ann on Gravel Hymn. Expected: one notification titled with the first arg,
        // text ending in the second, opening SplashActivity with the payload's user id, the likes
        // counter at 1 and one badge event.
        service.onMessageReceived("sender", push("SONG_LIKED_PUSH_NOTIFICATION", "Ann", "Gravel Hymn"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ann", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" Gravel Hymn"));
        // The shadow exposes the intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u42", open.getStringExtra(MyGcmListenerService.ID_EXTRA));
        assertEquals(1, UserProfilePreference.getNotifLikes());
        assertEquals(1, subscriber.actions);

        // A follow raises the friends counter, not the likes counter.
        service.onMessageReceived("sender", push("FOLLOWED_PUSH_NOTIFICATION", "Bob"));
        assertEquals(1, UserProfilePreference.getNotifFriends());
        // an unknown kind and a broken message show nothing
        service.onMessageReceived("sender", push("SOMETHING_ELSE", "Cy"));
        service.onMessageReceived("sender", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // Two notifications (the like and the follow) and two badge events, so neither the unknown
        // kind nor the empty Bundle added one.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals(2, subscriber.actions);
        // signed out: the badge is updated, nothing is shown or counted
        ((java.net.CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        service.onMessageReceived("sender", push("PLAYLIST_LIKED_PUSH_NOTIFICATION", "Dee", "Road"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, UserProfilePreference.getNotifLikes());
        // The like did not reach the likes counter, which stays at 1, yet the badge event count
        // rose from 2 to 3.
        assertEquals(3, subscriber.actions);
        // Unregistered so the subscriber stops counting once this test ends.
        EventBus.getDefault().unregister(subscriber);
    }

    /** Two pushes about two users, both notifications showing: each opens its own user. */
    @Test
    public void eachPushNotificationOpensItsOwnUser() {
        TestSession.signIn("sys-push-two@example.com", "secret");
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        Bundle ann = push("FOLLOWED_PUSH_NOTIFICATION", "Ann");
        ann.putString("payload", "{\"user_id\":\"u7\"}");
        // Ann's push carries u7; Bob's below keeps push's default u42.
        service.onMessageReceived("sender", ann);
        // Waits for the clock to pass this millisecond so the second notification gets a different
        // id. Otherwise it would replace the first, and the count of 2 at the end checks that.
        long shown = System.currentTimeMillis();
        TestSession.await(() -> System.currentTimeMillis() > shown);  // a notification's id is its millisecond
        service.onMessageReceived("sender", push("FOLLOWED_PUSH_NOTIFICATION", "Bob"));
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String user = shadowOf(n.contentIntent).getSavedIntent().getStringExtra(MyGcmListenerService.ID_EXTRA);
            // Each notification must carry its own user: Ann's title maps to u7, Bob's to u42. A
            // shared or overwritten extra would give both the same id.
            assertEquals("Ann".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? "u7" : "u42", user);
        }
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    /** A push tapped while signed in: the launcher, the first screen, then the hub on the page of the user it is about. */
    @Test
    public void openingAPushShowsThePageOfItsUser() {
        // The first account is signed in only to learn its server id. The second sign-in becomes
        // the session, and the push is about the first user.
        String ann = TestSession.signIn("sys-push-ann@example.com", "secret").get("id").getAsString();
        TestSession.signIn("sys-push-open@example.com", "secret");
        Bundle data = push("FOLLOWED_PUSH_NOTIFICATION", "Ann");
        data.putString("payload", "{\"user_id\":\"" + ann + "\"}");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        Application app = (Application) App.get();
        // Opening the tapped intent runs SplashActivity, which starts AuthActivity; that started
        // intent builds the next screen.
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).getNextStartedActivity();  // the permission request
        ShadowActivity.PermissionsRequest request = shadowOf(auth).getLastRequestedPermission();
        // A zero-filled array marks every requested permission as PERMISSION_GRANTED, whose value
        // is 0.
        auth.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Two seconds of simulated time let the first screen's delayed check run and start the
        // hub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Fragment page = TestSession.shown(core);
        assertTrue(page instanceof UserNewActivity);
        // The user id from the push payload must reach the user page's arguments.
        assertEquals(ann, page.getArguments().getString(UserNewActivity.ID_EXTRA));
    }

    /** Google Play services are absent: no registration starts. */
    @Test
    public void gcmRegistrationStopsAtTheMissingPlayServices() {
        TestSession.signIn("sys-gcm@example.com", "secret");
        // Drains earlier starts so only a service started by startGCMService could be returned
        // below.
        nextStartedService();
        App.get().startGCMService();
        assertNull(nextStartedService());
    }

    /** The fused location client can't connect here (no Play services); a fix delivered as it would deliver one reaches the music context. */
    @Test
    public void locationFixGoesIntoTheMusicContext() {
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no Play services the client never connects, so the music context reports location
        // as "disabled".
        App.get().buildGoogleApiClient();
        assertEquals("disabled", MusicContext.getCurrent().toJson().get(MusicContext.KEY_LOCATION).getAsString());

        Location fix = new Location("fused");
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setSpeed(10);
        // Calls the app's listener directly, as the fused provider would on a new fix.
        App.getGoogleApiLocationListener().onLocationChanged(fix);
        JsonObject context = MusicContext.getCurrent().toJson();
        // Location is stored as "latitude;longitude".
        assertEquals("52.5;13.4", context.get(MusicContext.KEY_LOCATION).getAsString());
        // Speed arrives in metres per second and is stored multiplied by 3.6: 10 m/s gives "36.0".
        assertEquals("36.0", context.get(MusicContext.KEY_SPEED).getAsString());
        fix.setSpeed(0);
        App.getGoogleApiLocationListener().onLocationChanged(fix);
        // A zero speed is stored as "-1", not "0.0".
        assertEquals("-1", MusicContext.getCurrent().toJson().get(MusicContext.KEY_SPEED).getAsString());
    }
}
