/*
 * Reports app usage to Google Analytics through the application's default tracker, and holds the
 * category and action strings that callers pass in. changeScreenFragment records a screen view
 * named after a fragment's runtime class. sendAction sends a category and action event, then hands
 * the lower-cased action to sendMixPanel. sendMixPanel, identifyUser and sendEventMixpanel have
 * empty bodies, so they return without effect. The static methods other than sendEventMixpanel are
 * synchronized on the class, so no two of them run at the same time.
 */
package com.draralix.musicsense.services;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.keys.UserProfileKeys;
import com.draralix.musicsense.model.UserProfile;

/**
 * Analytics helper: sends screen views and events to Google Analytics.
 */
public class AnalyticsHelper extends UserProfileKeys {

    /*----------------------------------FEED-----------------------------------*/
    public static String CATEGORY_FEED = "CATEGORY_FEED";
    /**
     * Only a field's string value reaches the tracker, so reports group by value and renaming a
     * field changes nothing in them.
     */
    public static String GENERATE_FEED_FROM_PLAYLIST_PAGE = "GENERATE_FEED_FROM_PLAYLIST_PAGE";
    public static String GENERATE_FEED_FROM_FAV_PAGE = "GENERATE_FEED_FROM_FAV_PAGE";
    public static String GENERATE_FEED_FROM_NEWS_PAGE = "GENERATE_FEED_FROM_FAV_PAGE";
    public static String GENERATE_FEED_FROM_SEARCH_BY_ARTIST = "GENERATE_FEED_FROM_SEARCH_BY_ARTIST";
    public static String GENERATE_FEED_FROM_SEARCH_BY_GENRE = "GENERATE_FEED_FROM_SEARCH_BY_GENRE";
    public static String GENERATE_FEED_FROM_SEARCH_BY_TRACK = "GENERATE_FEED_FROM_SEARCH_BY_TRACK";
    public static String GENERATE_FEED_FROM_SEARCH_BY_ALBUM = "GENERATE_FEED_FROM_SEARCH_BY_ALBUM";
    public static String GENERATE_FEED_FROM_USER_PAGE = "GENERATE_FEED_FROM_USER_PAGE";
    /*----------------------------------FEED-----------------------------------*/

    /*----------------------------------FAVORITES-----------------------------------*/
    public static String CATEGORY_FAVOURITES = "CATEGORY_FAVOURITE";
    /**
     * These fields are public static and not final, so any code can reassign one and change what
     * every later event using it reports.
     */
    public static String ADD_TO_FAV_FROM_PLAYLIST_PAGE = "ADD_TO_FAV_FROM_PLAYLIST_PAGE";
    public static String ADD_TO_FAV_FROM_NEWS_PAGE = "ADD_TO_FAV_FROM_NEWS_PAGE";
    public static String ADD_TO_FAV_FROM_USER_PAGE = "ADD_TO_FAV_FROM_USER_PAGE";
    public static String ADD_TO_FAV_FROM_PLAYER = "ADD_TO_FAV_FROM_PLAYER";
    public static String REMOVE_FROM_FAV_FROM_PLAYLIST_PAGE = "REMOVE_FROM_FAV_FROM_PLAYLIST_PAGE";
    public static String REMOVE_FROM_FAV_FROM_NEWS_PAGE = "REMOVE_FROM_FAV_FROM_NEWS_PAGE";
    public static String REMOVE_FROM_FAV_FROM_USER_PAGE = "REMOVE_FROM_FAV_FROM_USER_PAGE";
    public static String REMOVE_FROM_FAV_FROM_PLAYER = "REMOVE_FROM_FAV_FROM_PLAYER";
    public static String REMOVE_FROM_FAV_FROM_FAVOURITES_PAGE = "REMOVE_FROM_FAV_FROM_FAVOURITES_PAGE";
    /*----------------------------------FAVORITES-----------------------------------*/

    /*----------------------------------FRIENDS-----------------------------------*/
    public static String CATEGORY_FRIENDS = "CATEGORY_FRIENDS";
    public static String ADD_TO_FRIENDS = "ADD_TO_FRIENDS";
    public static String REMOVE_FROM_FRIENDS = "REMOVE_FROM_FRIENDS";
    /*----------------------------------FRIENDS-----------------------------------*/

    /*----------------------------------ENTER-----------------------------------*/
    public static String CATEGORY_ENTER = "CATEGORY_ENTER";
    /**
     * Sign-in actions are plain strings like the rest; sendAction attaches no user data, so these
     * events carry only category and action.
     */
    public static String ENTER_FACEBOOK = "ENTER_FACEBOOK";
    public static String ENTER_EMAIL = "ENTER_EMAIL";
    public static String RESET_EMAIL = "RESET_EMAIL";
    /*----------------------------------ENTER-----------------------------------*/
    /*----------------------------------PROFILE-----------------------------------*/
    public static String CATEGORY_PROFILE = "CATEGORY_PROFILE";
    public static String PROFILE_CHANGE_IMAGE = "PROFILE_CHANGE_IMAGE";
    public static String PROFILE_CHANGE_DATA = "PROFILE_CHANGE_DATA";
    /*----------------------------------PROFILE-----------------------------------*/
    /*----------------------------------LIKE / DISLIKE-----------------------------------*/
    public static String CATEGORY_LIKE = "CATEGORY_PROFILE";// LIKE_SONG DISLIKE_SONG
    public static String LIKE_SONG = "LIKE_SONG";
    public static String DISLIKE_SONG = "DISLIKE_SONG";
    public static String LIKE_SONG_FROM_PLAYER = "LIKE_SONG_FROM_PLAYER";
    public static String DISLIKE_SONG_FROM_PLAYER = "DISLIKE_SONG_FROM_PLAYER";
    /*----------------------------------LIKE / DISLIKE-----------------------------------*/
    /*----------------------------------PLAYLIST-----------------------------------*/
    public static String CATEGORY_PLAYLIST = "CATEGORY_PLAYLIST";
    public static String PLAYLIST_CREATE = "PALYLIST_CREATE";
    /**
     * The two image-change values begin with CHANGE_IMAGE rather than a playlist word, so reports
     * list them under that text.
     */
    public static String PLAYLIST_CHANGE_IMAGE = "CHANGE_IMAGE";
    public static String PLAYLIST_CHANGE_IMAGE_FROM_DEVICE = "CHANGE_IMAGE_DEVICE";
    public static String PLAYLIST_SHARE_CLICK = "PALYLIST_SHARE_CLICK";
    public static String PLAYLIST_EDIT_CLICK = "PALYLIST_EDIT_CLICK";
    public static String PLAYLIST_ADD_SONGS_TO_PLAYLIST = "PLAYLIST_ADD_SONGS_TO_PLAYLIST";
    public static String PLAYLIST_COPY_CLICK = "PALYLIST_COPY_CLICK";
    /*----------------------------------PLAYLIST-----------------------------------*/
    public static String NEXT_SONG = "SKIP_SONG";

    /**
     * Indicates that a fragment has been changed.
     * 
     * @param fragment the fragment that was changed.
     */
    public static synchronized void changeScreenFragment(Fragment fragment) {
        // setScreenName stores the name on the tracker, so the screen view below and later hits
        // from it, including events from sendAction, carry this name until the next call. Holding
        // the class lock keeps this set-then-send pair from interleaving with sendAction.
        Tracker t = App.get().getDefaultTracker();
        // Uses the runtime class, so a fragment of a class named PlayerFragment reports as
        // PlayerFragment whatever type the caller's variable has; a null fragment throws
        // NullPointerException before anything is sent.
        t.setScreenName(fragment.getClass().getSimpleName());
        // The builder sets no fields itself; the screen name comes from the tracker state set just
        // above.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event with the given category and action to Google Analytics.
     * 
     * @param category
     * @param action
     */
    public static synchronized void sendAction(String category, String action) {
        Tracker t = App.get().getDefaultTracker();
        // Category and action are sent exactly as given; only the copy passed on to sendMixPanel
        // is lower-cased.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        // toLowerCase uses the default locale, so LIKE_SONG becomes like_song.
        sendMixPanel(action.toLowerCase());
    }

    /**
     * Sends an event to Mix Panel. Currently does nothing.
     * 
     * @param action
     */
    public static synchronized void sendMixPanel(String action) {
    }

    /**
     * Identifies a user profile at Mix Panel. Currently does nothing.
     */
    public static synchronized void identifyUser(UserProfile userProfile) {
    }

    /**
     * Sends an action along with parameters to Mix Panel. Currently does nothing.
     * 
     * @param event
     * @param keys
     * @param values
     */
    public static void sendEventMixpanel(String event, String[] keys, Object[] values) {
    }
}
