/*
 * Handles incoming GCM messages whose "alert" and "payload" bundle entries are JSON object
 * strings. The action comes from alert's "loc-key", the sender name and optional song or playlist
 * name come from "loc-args", and the user id comes from payload's "user_id". For four known
 * actions it shows a notification that opens SplashActivity with that user id, then posts an
 * EventActionUpdated on the main thread through EventBus. Any exception during parsing or display
 * is logged to Crashlytics and swallowed, so the message is dropped.
 */
package com.draralix.musicsense.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.SplashActivity;
import com.draralix.musicsense.events.EventActionUpdated;
import com.draralix.musicsense.model.UserProfilePreference;

import de.greenrobot.event.EventBus;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";
	/**
	 * One event object is reused for every post; sendEvent sets isFirstTime to true before each
	 * post.
	 */
	private EventActionUpdated eventActionUpdated = new EventActionUpdated();


	private static final String FOLLOWED_PUSH_NOTIFICATION = "FOLLOWED_PUSH_NOTIFICATION";
	private static final String REGISTERED_PUSH_NOTIFICATION = "REGISTERED_PUSH_NOTIFICATION";
	private static final String SONG_LIKED_PUSH_NOTIFICATION = "SONG_LIKED_PUSH_NOTIFICATION";
	private static final String PLAYLIST_LIKED_PUSH_NOTIFICATION = "PLAYLIST_LIKED_PUSH_NOTIFICATION";

	/**
	 * Intent extra key that carries the payload's user_id to SplashActivity.
	 */
	public static final String ID_EXTRA = "MyGcmListenerService.ID";

	public static final String NOTIFICATION_CHANNEL_ID = "musicsense_event_notif";
	public static final String NOTIFICATION_GROUP_KEY = "musicsense_notif_group";
	private static final String NOTIFICATION_CHANNEL_DESC = "Events from MusicSense";

	/**
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// A missing alert or payload, non-object JSON, a missing user_id or an empty loc-args
		// array all throw and end in the catch below, so nothing is shown.
		try {
			Log.d(TAG, data.toString());
			String alert = data.getString("alert");
			String payload = data.getString("payload");

			// Defaults when keys are absent: with no "loc-key" the action stays " ", which matches
			// none of the four actions, so the message is ignored.
			String nameUser = " ";
			String action = " ";
			String nameSongPlaylist = "";
			JsonParser parseAlert = new JsonParser();
			JsonObject jsonObjectAlert = parseAlert.parse(alert).getAsJsonObject();

			JsonParser parsePayload = new JsonParser();
			JsonObject jsonObjectPayload = parsePayload.parse(payload).getAsJsonObject();

			String userId = jsonObjectPayload.get("user_id").getAsString();
			// Key order does not matter, because each case reads its value from the object
			// directly.
			for (Map.Entry<String, JsonElement> element : jsonObjectAlert.entrySet()) {
				switch (element.getKey()){
					case "loc-key":
						action = jsonObjectAlert.get("loc-key").getAsString();
						break;
					case "loc-args":
						JsonArray locArgs = jsonObjectAlert.getAsJsonArray("loc-args");
						// The first argument becomes the notification title; a second one, when
						// present, is the song or playlist name used in the like text.
						nameUser = locArgs.get(0).getAsString();
						if(locArgs.size() > 1) {
							nameSongPlaylist = locArgs.get(1).getAsString();
						}
						break;
				}
			}
			if(action != null) {
				// Any other action is silently ignored: no notification and no event.
				if(action.equalsIgnoreCase(FOLLOWED_PUSH_NOTIFICATION) ||
						action.equalsIgnoreCase(REGISTERED_PUSH_NOTIFICATION) ||
						action.equalsIgnoreCase(SONG_LIKED_PUSH_NOTIFICATION) || action.equalsIgnoreCase(PLAYLIST_LIKED_PUSH_NOTIFICATION)) {


					sendNotification(userId, action, nameUser, nameSongPlaylist);
					// The event is posted even when sendNotification shows nothing because the
					// user is not authorized.
					sendEvent();
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}


	public void sendEvent() {
		final EventBus eventBus = EventBus.getDefault();
		if (eventBus != null) {
			eventActionUpdated.isFirstTime = true;
			// Posting through a main-looper Handler delivers the event from the main thread
			// instead of the thread calling onMessageReceived.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					eventBus.post(eventActionUpdated);
				}
			});
		}
	}

	/**
	 * Create and show a simple notification containing the received GCM message.
	 */
	private void sendNotification(String userId, String action, String nameUser, String nameSongPlaylist) {
		// Without authorization, nothing is shown and no counters change.
		if (isAuthorized()) {
			String textToShow = "";

			if (action.equalsIgnoreCase(FOLLOWED_PUSH_NOTIFICATION)) {
				textToShow = getResources().getString(R.string.push_following);

				// Follow and registration pushes both bump the friends counter; song and playlist
				// likes bump the likes counter.
				UserProfilePreference.increaseNotifFriends();
			} else if (action.equalsIgnoreCase(REGISTERED_PUSH_NOTIFICATION)) {
				textToShow = getResources().getString(R.string.push_facebook);

				UserProfilePreference.increaseNotifFriends();
			} else if (action.equalsIgnoreCase(SONG_LIKED_PUSH_NOTIFICATION) || action.equalsIgnoreCase(PLAYLIST_LIKED_PUSH_NOTIFICATION)) {
				textToShow = getResources().getString(R.string.liked_your_song) + " " + nameSongPlaylist;

				UserProfilePreference.increaseNotifLikes();
			}


			// The low 32 bits of the millisecond clock serve as the id, so the value may be
			// negative. Two notifications within the same millisecond share an id, and the second
			// replaces the first.
			int notificationId = (int)System.currentTimeMillis();

			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			// CLEAR_TOP clears any activities above an existing SplashActivity instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(ID_EXTRA, userId);

			// The notification's id as request code gives each notification its own
			// PendingIntent, so each keeps its own userId.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Creating one again with the same id keeps the
            // existing channel's user-set behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Events from subscriptions", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(NOTIFICATION_CHANNEL_DESC);
                notificationManager.createNotificationChannel(channel);
            }

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// On versions before O, the channel id is ignored and the priority, sound and lights
			// set here apply directly.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.logo_icon)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setLights(0xFC2847, 300, 1000)
					.setContentIntent(pendingIntent)
					.setContentTitle(nameUser)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setGroup(NOTIFICATION_GROUP_KEY)
					.setContentText(textToShow);

			// Notification categories exist only from Lollipop.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder.setCategory(Notification.CATEGORY_SOCIAL);
			}

			notificationManager.notify(notificationId, notificationBuilder.build());

		}
	}

	/**
	 * Returns true when the app has no cookie list at all. With a list, it returns true only if
	 * some cookie is named "tentracksauth", compared ignoring case.
	 */
	private boolean isAuthorized() {
		List<HttpCookie> cookies = App.getHttpCookies();
		if (cookies != null) {
			for (int i = 0; i< cookies.size(); i++) {
				if (cookies.get(i).getName().equalsIgnoreCase("tentracksauth")) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
