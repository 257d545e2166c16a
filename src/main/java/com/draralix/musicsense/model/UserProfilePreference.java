/*
 * Keeps the signed-in user's profile, along with a set of one-time flags and counters, in one
 * private SharedPreferences file named by USER_PROFILE. Most methods are static read/write pairs,
 * and each one opens the file and uses a single key. The singleton from getInstance does the
 * instance-level work: sendProfileReq fetches the current user's profile, writeUserProfile stores
 * its fields and tags analytics, and the registered listener is then told on the main thread.
 * toUserProfile rebuilds a profile from the stored keys, and clearUserProfile wipes the whole
 * file. Writers use either apply, which returns before the disk write, or commit, which blocks
 * until the write finishes.
 */
package com.draralix.musicsense.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.keys.UserProfileKeys;
import com.draralix.musicsense.services.AnalyticsHelper;

import java.util.concurrent.TimeUnit;

public class UserProfilePreference extends UserProfileKeys {
	

	
	/**
	 * Created lazily by getInstance; this instance holds the listener set through
	 * setProfileListener.
	 */
	private static UserProfilePreference profile;
    /**
     * Name of the preferences file that every method here reads and writes; clearUserProfile
     * empties all of it.
     */
    public static final String USER_PROFILE = "user_profile_music_sense";
    private static String USER_SYNC= "user_sync";
    private static String WAS_HISTORY_SYNC = "was_history_sync";
    private static String HAVE_PLAYLISTS = "have_playlists";
    private static String WAS_PLAYLIST_SYNC= "was_playlist_sync";
    private static String NUMBER_FRIENDS_NOTIF = "number_friends_notif";
    private static String NUMBER_LIKES_NOTIF = "number_likes_notif";
    private static String USER_TIMES_ENTER = "enter_times";
    private static String USER_LAST_TIME_ENTER = "last_time_enter";
    private static String USER_MESSAGE_SHOWN = "user_message_shown";
    private static String IS_FIRST_COPY = "is_first_copy";
   
    /**
     * This class assigns it only in writeUserProfile, and it is never read back from preferences,
     * so it stays empty until a profile is written in the current process.
     */
    public static String id = "";
    public static final String FACEBOOK_USER = "facebook_user";
    public static final String FIRST_FAVOURITES_ADD = "first_fav_add";
    public static final String FIRST_FRAG_CLICK = "first_frag_click";
    public static final String FOLLOWING_NUMBER = "following_number";
    public static final String FOLLOWERS_NUMBER = "followers_number";
    
    
	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static UserProfilePreference getInstance(){
		if(profile==null)
			profile = new UserProfilePreference();
		return profile;
	}
	
	
	protected UserProfilePreference(){}
	
	/**
	 * Runs the first sync at most once while the flag is stored. The flag is saved before
	 * App.getSocialGenerator().doFirstSync() is called, so a failing sync is not repeated on a
	 * later call. Only clearing the file resets the flag.
	 */
	public void doFirstSync(){
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		boolean isUserSync = prefs.getBoolean(USER_SYNC, false);
		
		if(!isUserSync){
			Editor prefEditor = prefs.edit();
			prefEditor.putBoolean(USER_SYNC,true);
			prefEditor.apply();
			App.getSocialGenerator().doFirstSync();
		}
	}
	
		
	/**
	 * Requests the "me" profile. On success the response is parsed, stored with apply, and handed
	 * to the listener. The error callback does nothing, so the stored data stays unchanged.
	 */
	public void sendProfileReq(){
		UserProfile.getProfile("me", new ConnectionCallback<JsonObject>() {
			
			@Override
			public void success(JsonObject responseEntity) {
				final UserProfile userProfile = UserProfile.toProfile(responseEntity);
				writeUserProfile(userProfile, true);
				// The listener field is read when the response arrives, so a listener set after
				// the request was sent still receives the result.
				if (profileListener != null) {
				    // Execute listener on UI thread
				    new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// A null parse result is not passed on to the listener.
							if (userProfile != null)
								profileListener.userProfileLoaded(userProfile);
						}
				    	
				    });
				}
			}
			
			@Override
			public void error(String errorCode) {
			}
		});
	}

	
	/**
	 * Uses commit, which returns only after the value is written to disk.
	 */
	public static void writeFromFacebook(boolean val) {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(FACEBOOK_USER, val);
		edit.commit();
	}
	
	
	public static boolean isFromFacebook() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getBoolean(FACEBOOK_USER, false)); 
	}
	
	
	public static void writeSyncHistory() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(WAS_HISTORY_SYNC, true);
		edit.apply();
	}
	
	
	public static boolean isHistorySync() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getBoolean(WAS_HISTORY_SYNC, false));
	}
	
	
	public static boolean isPlaylistSync() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getBoolean(WAS_PLAYLIST_SYNC, false));
	}
	

	
	public static void writePlaylistSync() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(WAS_PLAYLIST_SYNC, true);
		edit.apply();
	}
	
	
	/**
	 * The email goes to the AppsFlyer SDK hashed with MD5 but is stored in preferences exactly as
	 * given. Any exception from the SDK is swallowed so that the local write still happens.
	 */
	public static void writeMail(String value) {
		try {
			AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, value);
		} catch (Exception e) {
		}
		
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("mail_user", value);
		edit.apply();
	}
	
	
	/**
	 * Returns null, not an empty string, when no mail has been stored.
	 */
	public static String getMail() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getString("mail_user", null));
	}
	
	
	public static void writeCurrentTime() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putLong(USER_LAST_TIME_ENTER, System.currentTimeMillis());
		edit.apply();
	}
	
	
	/**
	 * Compares whole days counted from the epoch in UTC, not elapsed hours. A stored time of 23:50
	 * UTC checked at 00:10 UTC the next day gives a difference of 1 and returns true, while 23
	 * hours inside one UTC day returns false.
	 */
	public static boolean isDayEnded() {
		
		boolean res = false;
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		long oldTime = prefs.getLong(USER_LAST_TIME_ENTER, 0);
		
		// 0 is the default for a missing key and is treated as never entered, which makes the
		// method return false.
		if (oldTime != 0) {
			
			long oldDays = TimeUnit.MILLISECONDS.toDays(oldTime);
			long currentDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
			
			if (currentDays - oldDays >= 1)
				res = true;
		}
		
		return (res);
	}
	
	
	/**
	 * Static synchronized locks on the class, so concurrent calls cannot lose an increment between
	 * the read and the commit. increaseNotifLikes shares the same class lock.
	 */
	synchronized public static void increaseNotifFriends() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(NUMBER_FRIENDS_NOTIF, 0);
		count++;
		prefs.edit().putInt(NUMBER_FRIENDS_NOTIF, count).commit();
	}
	
	
	public static int getNotifFriends() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(NUMBER_FRIENDS_NOTIF, 0);
		
		return (count);
	}
	
	
	/**
	 * Resets the friends and likes counters together in one commit.
	 */
	public static void clearNotif() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(NUMBER_FRIENDS_NOTIF, 0);
		edit.putInt(NUMBER_LIKES_NOTIF, 0);
		edit.commit();
	}
	
	
	synchronized public static void increaseNotifLikes() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(NUMBER_LIKES_NOTIF, 0);
		count++;
		prefs.edit().putInt(NUMBER_LIKES_NOTIF, count).commit();
	}
	
	
	public static int getNotifLikes() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(NUMBER_LIKES_NOTIF, 0);
		
		return (count);
	}
	
	/**
	 * Stops counting at 4, after which nothing more is written. This is enough because
	 * isNumberTimesEnter only checks for 3 or more.
	 */
	public static void writeNumberTimesEnter() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(USER_TIMES_ENTER, 0);
		if (count < 4) {
			count++;
			Editor edit = prefs.edit();
			edit.putInt(USER_TIMES_ENTER, count);
			edit.apply();
		}
	}
	
	
	/**
	 * True from the third recorded entry onward: counts 0, 1 and 2 give false, while 3 and 4 give
	 * true.
	 */
	public static boolean isNumberTimesEnter() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		int count = prefs.getInt(USER_TIMES_ENTER, 0);
		
		return (count >= 3);
	}
	
	public static void writeMessageShown() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(USER_MESSAGE_SHOWN, true);
		edit.apply();
	}
	
	
	public static boolean isMessageShown() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		boolean isShown = prefs.getBoolean(USER_MESSAGE_SHOWN, false);
		
		return (isShown);
	}
	
	
	public static void writeMessageCopyShown() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(IS_FIRST_COPY, true);
		edit.apply();
	}
	
	
	public static boolean isMessageCopyShown() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		boolean isShown = prefs.getBoolean(IS_FIRST_COPY, false);
		
		return (isShown);
	}
	
	
	public static void putClickFavoritesFirstTime() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(FIRST_FAVOURITES_ADD, true);
		edit.apply();
	}
	
	
	/**
	 * Inverted read: returns true until putClickFavoritesFirstTime has stored its flag, so a fresh
	 * or cleared file counts as the first time.
	 */
	public static boolean isClickFavoritesFirstTime() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		
		return (!prefs.getBoolean(FIRST_FAVOURITES_ADD, false));
	}
	
	
	public static void putClickFrag() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(FIRST_FRAG_CLICK, true);
		edit.apply();
	}
	
	
	/**
	 * Same inverted pattern as isClickFavoritesFirstTime, keyed on the flag set by putClickFrag.
	 */
	public static boolean isClickFragFirstTime() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		
		return (!prefs.getBoolean(FIRST_FRAG_CLICK, false));
	}
	
	
	/**
	 * Stores the number as given; getFollowing returns 0 when nothing has been stored.
	 */
	public static void putFollowing(int number) {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(FOLLOWING_NUMBER, number);
		edit.apply();
	}
	
	
	public static int getFollowing() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		
		return (prefs.getInt(FOLLOWING_NUMBER, 0));
	}
	
	
	public static void putFollowers(int number) {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(FOLLOWERS_NUMBER, number);
		edit.apply();
	}
	
	
	/**
	 * Returns 0 when putFollowers has never run or the file was cleared.
	 */
	public static int getFollowers() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		
		return (prefs.getInt(FOLLOWERS_NUMBER, 0));
	}
	
	/**
	 * Uses commit, so the call blocks until the flag is on disk.
	 */
	public static void writeHavePlaylists(boolean value) {

		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean(HAVE_PLAYLISTS, value);
		edit.commit();
	}
	
	
	public static boolean havePlaylists() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getBoolean(HAVE_PLAYLISTS, false));
	}
	
	/**
	 * Copies the profile's fields into the file and updates the static id. isApply selects apply
	 * (asynchronous, as sendProfileReq uses it) or commit (blocking). userProfile must be
	 * non-null, because getId is called on it first.
	 */
	public void writeUserProfile(UserProfile userProfile, boolean isApply) {
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		id = userProfile.getId();
		
		Log.d("MyUserProfile", id + " ");
		
		// The SDK customer id is set before the fields are stored, and any exception is swallowed
		// so the write still goes ahead.
		try {
			AppsFlyerLib.getInstance().setCustomerUserId(id);
		} catch (Exception e) {
		}
		
		edit.putString("id", userProfile.getId());
		edit.putString("name", userProfile.getName());
		edit.putString("first_name", userProfile.getFirst_name());
		edit.putString("last_name", userProfile.getLast_name());
		edit.putString("gender", userProfile.getGender());
		edit.putString("picture", userProfile.getPicture());
		edit.putString("location", userProfile.getLocation());
		edit.putInt("favorites_count", userProfile.getFavorites_count());
		edit.putString("birth_date", userProfile.getBirth_date());
		edit.putString("birth_year", userProfile.getBirth_year());
		edit.putString("language", userProfile.getLanguage());
		if (isApply)
			edit.apply();
		else
			edit.commit();
		// Runs once the edit has been applied or committed, whichever of the two was chosen.
		AnalyticsHelper.identifyUser(userProfile);
	}
	
	/**
	 * Removes every key in the file, not only profile fields. Sync flags, notification counters,
	 * mail, entry count and the first-click flags all fall back to their defaults.
	 */
	public static void clearUserProfile() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}
	
	
	/**
	 * Calls UserProfile.changeName on the passed object, then stores only the name fields and
	 * location from it. All other stored fields are left untouched.
	 */
	public static void updateUserProfile(UserProfile userProfile) {

		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();

		UserProfile.changeName(userProfile);
		edit.putString("name", userProfile.getName());
		edit.putString("first_name", userProfile.getFirst_name());
		edit.putString("last_name", userProfile.getLast_name());
		edit.putString("location", userProfile.getLocation());
		edit.commit();
	}	
		
	/**
	 * Builds a profile from the stored keys. Id defaults to null, so a file with no id yields null
	 * rather than a profile of empty strings. Other strings default to empty and favorites_count
	 * defaults to 0.
	 */
	public static UserProfile toUserProfile() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);

		UserProfile userProfile = new UserProfile();
		userProfile.setId(prefs.getString("id",null));
		userProfile.setPicture(prefs.getString("picture", ""));
		userProfile.setName(prefs.getString("name", ""));
		userProfile.setLocation(prefs.getString("location", ""));
		userProfile.setFavorites_count(prefs.getInt("favorites_count", 0));
		userProfile.setGender(prefs.getString("gender", ""));
		userProfile.setLocation(prefs.getString("location", ""));
		userProfile.setFirst_name(prefs.getString("first_name", ""));
		userProfile.setLast_name(prefs.getString("last_name", ""));
		userProfile.setBirth_date(prefs.getString("birth_date", ""));
		userProfile.setBirth_year(prefs.getString("birth_year", ""));
		userProfile.setLanguage(prefs.getString("language", ""));
		if(userProfile.getId()==null)
			return null;
		return userProfile;
	}
	
	
	/**
	 * Unlike toUserProfile, returns an empty string instead of null when no id is stored.
	 */
	public static String getUserId() {
		
		SharedPreferences prefs = App.get().getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		return (prefs.getString("id", ""));
	}
	
	/**
	 * Callback used by sendProfileReq; it runs on the main thread and only ever receives a
	 * non-null profile.
	 */
	public interface UserProfileChangedListener {
	    public void userProfileLoaded(UserProfile userProfile);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops delivery.
	 */
	public void setProfileListener(UserProfileChangedListener listener) {
		profileListener = listener;
	}
	
	/**
	 * Single listener held by the singleton; the success callback checks it for null before
	 * posting.
	 */
	private UserProfileChangedListener profileListener;
}
