/*
 * Connects an activity to the shared PlayerService. It registers itself as the service's listener,
 * loads song lists from the content provider through loader 3, and hands them to the service as
 * its catalog. The playing source is kept in a static status. playSong, startShuffle and
 * startPlayingHistoryQueue set forcePlay and currentSongIndex, which onLoadFinished reads when
 * rows arrive. Loader 4 reads one row for the current song so its favorite state can be reported.
 * Service events go to weakly held PlayerControllerCallback objects, and source and song changes
 * go to PlayerFromListener objects. Loaders need the activity stored by activate; without it,
 * reinitFeedLoader does nothing.
 */
package com.draralix.musicsense.playercontroller;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.draralix.android.FFmpegMediaPlayer;
import ru.draralix.playercore.MediaPlayerWrapper;
import ru.draralix.playercore.PlayerService;

public class PlayerController implements PlayerService.PlayerListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Source codes passed to playSong as musicType and kept in mPlayingStatus; startShuffle sets
     * PLAYING_FROM_FAV_SHUFFLE and stopLoadersOldFeed sets PLAYING_OLD_LIST.
     */
    public static final int PLAYING_FROM_FAVORITES = 0;
    public static final int PLAYING_FROM_QUEUE = 1;
    public static final int PLAYING_FROM_SOCIAL = 2;
    public static final int PLAYING_FROM_PLAYLIST = 3;
    public static final int PLAYING_FROM_SONG_PAGE = 4;
    public static final int PLAYING_FROM_FAV_SHUFFLE = 5;
    public static final int PLAYING_OLD_LIST = 6;
    private static final String TAG = PlayerController.class.getSimpleName();
    /**
     * Shows from what source was playing song
     */
    public static int mPlayingStatus = PLAYING_FROM_QUEUE;
    /**
     * Static, so it is shared by every instance in the process; the first non-empty feed load
     * clears it and forces a catalog replace and reselect, even if forcePlay was false.
     */
    public static boolean isFirstGeneration = true;
    private Object currentPlayingObject;
    /**
     * Last list built by loader 3 or given to setSongsList; playSong passes it to the service as
     * the catalog for social, playlist and song-page playback.
     */
    private List<MusicFeed> feedList;
    private Playlist playlist;
    private CoreActivity mActivity;
    private PlayerService mPlayerService;
    private boolean mIsActivated = false;
    /**
     * Song whose row loader 4 queries and whose favorite state is reported to callbacks; set by
     * playSong and updateCurrentSongLoader.
     */
    private MusicFeed song;
    /**
     * When true, the next feed load replaces the service catalog and selects currentSongIndex;
     * when false, the load is merged into the existing catalog. Starts true.
     */
    private boolean forcePlay = true;
    public int currentSongIndex = 0;
    private boolean isShuffle = false;
    private boolean isPlayFavorites;
    private boolean isSocialSongPlayed;
    /**
     * Listeners are held strongly and without duplicate checks, so each one must be removed with
     * removeFromListener.
     */
    private ArrayList<PlayerFromListener> fromListeners = new ArrayList<>();
    /**
     * Makes the next forced load reselect even when the first song is already selected; that load
     * clears it.
     */
    private boolean isPlayHistory = false;
    /**
     * Copy-on-write, so callbacks may add or remove themselves during dispatch; callbacks whose
     * references were cleared are skipped.
     */
    private List<WeakReference<PlayerControllerCallback>> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Reloads the feed for the current favorites flag, except while shuffling favorites, where a
     * forced load would replace the shuffled catalog that startShuffle set directly. If no shared
     * service exists, only the activity and the flag are stored.
     */
    public void activate(CoreActivity activity) {
        mIsActivated = true;
        mActivity = activity;
        mPlayerService = PlayerService.getSharedService();
        if (mPlayerService != null) {
            mPlayerService.setPlayerListener(this);
            L.d(TAG, "activate, catalogs eq ? " + mPlayerService.isCatalogEqualToCurrent(feedList));
            if (mPlayingStatus != PLAYING_FROM_FAV_SHUFFLE) {
                reinitFeedLoader(isPlayFavorites);
            }

        }
    }

    /**
     * Switches back to the main feed and forces the next load to select currentSongIndex. activate
     * may already start loader 3, and the call below then replaces that loader with another one
     * for the same feed.
     */
    public void restartAfterGenerating(CoreActivity activity) {
        L.d(TAG, "restart after generating");
        setPlayFavorites(false);
        mPlayingStatus = PLAYING_FROM_QUEUE;
        forcePlay = true;
        if (!isActivated()) {
            activate(activity);
        }
        reinitFeedLoader(false);
    }

    /**
     * Loader 3 and loader 4 are destroyed, and the listener is unregistered, only while an
     * activity is held; dropping the activity makes later feed reloads do nothing until activate
     * runs again.
     */
    public void deactivate() {
        mIsActivated = false;
        if (mActivity != null) {
            mActivity.getSupportLoaderManager().destroyLoader(3);
            mActivity.getSupportLoaderManager().destroyLoader(4);
            if (mPlayerService != null) {
                mPlayerService.setPlayerListener(null);
            }
        }
        mActivity = null;
    }

    public boolean isActivated() {
        return mIsActivated;
    }

    public static int getPlayingFromStatus() {
        return mPlayingStatus;
    }

    public void setSongsList(ArrayList<MusicFeed> feedList) {
        this.feedList = feedList;
    }

    /**
     * Broadcasts PLAYING_FROM_SOCIAL to source listeners but leaves mPlayingStatus unchanged.
     */
    public void setCurrentPlayingObject(Object currentPlayingObject) {
        this.currentPlayingObject = currentPlayingObject;
        sendChangedFromType(PLAYING_FROM_SOCIAL);
    }

    public Object getCurrentPlayingObject() {
        return currentPlayingObject;
    }

    /**
     * Moving into favorites or the queue from another source reloads that table and selects
     * position once rows arrive; social, playlist and song-page playback push feedList and select
     * at once; any other case, including the same source again, selects position in the current
     * catalog. Example: status QUEUE, playSong(x, 5, PLAYING_FROM_FAVORITES) restarts loader 3 on
     * the favorites URI, and onLoadFinished then selects index 5.
     */
    public void playSong(MusicFeed song, int position, int musicType) {
        currentPlayingObject = null;
        currentSongIndex = position;
        forcePlay = false;
        playlist = null;
        this.song = song;
        isShuffle = false;

        if (musicType == PLAYING_FROM_FAVORITES && mPlayingStatus != PLAYING_FROM_FAVORITES) {
            forcePlay = true;
            currentPlayingObject = null;
            setPlayFavorites(true);
            reinitFeedLoader(true);
        } else if (musicType == PLAYING_FROM_QUEUE && mPlayingStatus != PLAYING_FROM_QUEUE) {
            forcePlay = true;
            currentPlayingObject = null;
            setPlayFavorites(false);
            reinitFeedLoader(false);
        } else if (musicType == PLAYING_FROM_SOCIAL || musicType == PLAYING_FROM_PLAYLIST || musicType == PLAYING_FROM_SONG_PAGE) {
            setPlayFavorites(false);
            if (mPlayerService != null) {
                mPlayerService.setCatalogSongs(feedList);
                mPlayerService.selectSong(position);
            }
        } else {
            if (mPlayerService != null) {
                mPlayerService.selectSong(position);

            }
        }
        // The playlist source is broadcast by setCurrentPlaylistId instead.
        if (musicType != PLAYING_FROM_PLAYLIST) {
            sendChangedFromType(musicType);
        }
        // Updated last so that the comparisons above see the previous source.
        mPlayingStatus = musicType;
    }

    public void reinitFeedLoader(boolean playFavorites) {
        if (playFavorites) {
            reinitFeedLoader(Tables.FavoritesColumns.CONTENT_URI);
        } else {
            reinitFeedLoader(Tables.MusicFeedColumns.CONTENT_URI);
        }
    }

    public void reinitCurrentFeedLoader() {
        reinitFeedLoader(isPlayFavorites);
    }

    /**
     * The old loader is destroyed first, because initLoader reuses an existing loader with the
     * same id and ignores the new arguments.
     */
    private void reinitFeedLoader(Uri uri) {
        L.d(TAG, "reinit loader " + uri.toString());
        if (mActivity != null) {
            mActivity.getSupportLoaderManager().destroyLoader(3);
            Bundle b = new Bundle();
            b.putString("content_uri", uri.toString());
            mActivity.getSupportLoaderManager().initLoader(3, b, this);
        }
    }

    /**
     * After this, changes to the feed table no longer touch the service catalog.
     */
    public void stopLoadersOldFeed() {
        mPlayingStatus = PLAYING_OLD_LIST;
        stopLoader();
    }

    /**
     * Errors from destroying the loader are sent to Crashlytics and swallowed.
     */
    public void stopLoader() {
        try {
            if (mActivity != null) {
                mActivity.getSupportLoaderManager().destroyLoader(3);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reloads the main feed and selects index 0; isPlayHistory makes the selection happen even if
     * that song is already selected.
     */
    public void startPlayingHistoryQueue() {
        currentPlayingObject = null;
        currentSongIndex = 0;
        forcePlay = true;
        isPlayHistory = true;
        reinitFeedLoader(false);
    }

    /**
     * The given list becomes the catalog directly, and the feed loader is stopped so that a load
     * cannot overwrite it. The shared service is looked up here because this may run before
     * activate.
     */
    public void startShuffle(ArrayList<MusicFeed> musicFeeds) {
        currentPlayingObject = null;
        currentSongIndex = 0;
        playlist = null;
        forcePlay = true;
        currentPlayingObject = null;
        setPlayFavorites(true);
        isShuffle = true;
        mPlayingStatus = PLAYING_FROM_FAV_SHUFFLE;
        sendChangedFromType(mPlayingStatus);
        if (mPlayerService == null) {
            mPlayerService = PlayerService.getSharedService();
        }
        if (mPlayerService != null) {
            mPlayerService.setCatalogSongs(musicFeeds);
            mPlayerService.selectSong(0);
        }
        stopLoader();
    }

    public boolean isPlayFavorites() {
        return isPlayFavorites;
    }

    public void setPlayFavorites(boolean isPlayFavorites) {
        this.isPlayFavorites = isPlayFavorites;
    }

    /**
     * Compares with the last song given to playSong or updateCurrentSongLoader, not with the
     * service's selection.
     */
    public boolean isSongPlaying(MusicFeed musicFeed) {
        return song != null && musicFeed.equals(song);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 3:
                Uri uri;
                String sortOrder = null;
                if (args == null) {
                    uri = Tables.MusicFeedColumns.CONTENT_URI;
                } else {
                    String uriStr = args.getString("content_uri");
                    if (uriStr.equals(Tables.FavoritesColumns.CONTENT_URI.toString())) {
                        sortOrder = "insert_time DESC";
                    }
                    uri = Uri.parse(args.getString("content_uri"));
                }
                L.d(TAG, "contentUri = " + uri.toString());
                loader = new CursorLoader(mActivity, uri, null, null, null, sortOrder);
                break;
            case 4:
                Uri currSongUri;
                if (args == null) {
                    currSongUri = Tables.MusicFeedColumns.CONTENT_URI;
                } else {
                    currSongUri = Uri.parse(args.getString("content_uri"));
                }
                L.d(TAG, "create loader fro curr song with songId = " + song.songID + " by uri " + currSongUri.toString());
                loader = new CursorLoader(mActivity, currSongUri, null, "song_id=?", new String[]{"" + song.songID}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 3:
                L.d(TAG, "feed loader finished, got " + (data == null ? "null" : data.getCount()) + " items");
                // A null, empty or closed cursor leaves feedList and the service untouched.
                if (data != null && data.getCount() > 0 && !data.isClosed()) {
                    data.moveToFirst();
                    feedList = new ArrayList<>();
                    for (int i = 0; i < data.getCount(); i++) {
                        feedList.add(MusicFeed.fromCursor(data));
                        data.moveToNext();
                    }
                    PlayerService playerService = PlayerService.getSharedService();
                    if (isFirstGeneration) {
                        isFirstGeneration = false;
                        forcePlay = true;
                    }
                    if (playerService != null) {
                        if (forcePlay) {
                            // Read before setCatalogSongs replaces the catalog, so the check below
                            // compares against the song selected before this load.
                            MusicFeed selectedSong = playerService.getSelectedItem();
                            playerService.setCatalogSongs(feedList);
                            // The load reselects at currentSongIndex unless that index is 0 and
                            // the first loaded song is already the selected one. For example, if
                            // the selected id is 42 and feedList[0] has id 42, the selection is
                            // kept at 0 and callbacks are only notified. A history replay always
                            // reselects.
                            if ((!(feedList != null && feedList.size() > 0)) || currentSongIndex != 0 || (!(selectedSong != null && feedList.get(0).songID.equals(selectedSong.songID))) || isPlayHistory) {
                                L.d(TAG, "select song not equal " + currentSongIndex);
                                playerService.selectSong(currentSongIndex);
                            } else {
                                L.d(TAG, "select song equal");
                                // The selection stays at 0 without a reselect, and callbacks are
                                // notified directly so that listeners still see the current song.
                                playerService.setSelectedPosition(0);
                                onSongChanged(feedList.get(0), 0);
                            }
                            L.d(TAG, "select song " + currentSongIndex + " & requestPlay");
                            // Reset so that later loads caused by table changes merge instead of
                            // reselecting.
                            forcePlay = false;
                            isPlayHistory = false;
                        } else {
                            // Social and playlist catalogs are left alone when the feed table
                            // changes. Example: catalog [A,B,C] with B selected and new feed
                            // [A,C]; removing B gives [A,C], which is equal, so the service
                            // removes B. With feed [A,C,D] the lists differ, so
                            // updateCatalogSongs(feedList, B) runs instead.
                            if (mPlayingStatus != PLAYING_FROM_SOCIAL && mPlayingStatus != PLAYING_FROM_PLAYLIST) {
                                ArrayList<MusicFeed> selectedPlaylist = playerService.getCatalogSongs();
                                MusicFeed selectedSong = playerService.getSelectedItem();
                                int pos = playerService.getSelectedPosition();

                                selectedPlaylist.remove(selectedSong);
                                boolean isEqual = isCatalogEqualToCurrent(selectedPlaylist, feedList);
                                if (isEqual && pos != -1) {
                                    playerService.remove(selectedSong);
                                } else {
                                    playerService.updateCatalogSongs(feedList, selectedSong);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                L.d(TAG, "current song loader finished");
                // No row means the song is not in the queried table; it is reported as not
                // favorite only in favorites mode.
                if (data == null || data.getCount() == 0) {
                    L.d(TAG, "onLoadFinished id = 4 data = null");
                    if (PlayerService.getSharedService() != null && isPlayFavorites) {
                        updateFavoritesState(false);
                    }
                } else {
                    data.moveToFirst();
                    MusicFeed feed = MusicFeed.fromCursor(data);
                    L.d(TAG, "favorites state for current song = " + feed.isFavorite);
                    updateFavoritesState(feed.isFavorite);
                }
                break;
        }
    }

    /**
     * True only when both lists are non-null, the same size, and equal pair by pair in order; two
     * empty lists count as equal, and a null list gives false.
     */
    public boolean isCatalogEqualToCurrent(List<MusicFeed> catalog, List<MusicFeed> list) {
        boolean isEqual = false;
        if (catalog != null && list != null) {
            if (catalog.size() == list.size()) {
                isEqual = true;
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).equals(catalog.get(i))) {
                        isEqual = false;
                        break;
                    }
                }
            }
        }
        return isEqual;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Duplicates are found with equals on live referents. The callback is held only weakly, so the
     * caller must keep a strong reference or it stops getting events.
     */
    public void addCallback(PlayerControllerCallback callback) {
        WeakReference<PlayerControllerCallback> weakReference = new WeakReference<>(callback);
        boolean isContains = false;
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null && c.get().equals(callback)) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            mCallbacks.add(weakReference);
        }
    }

    /**
     * Removes the first live entry equal to callback; does nothing if none is found.
     */
    public void removeCallback(PlayerControllerCallback callback) {
        WeakReference<PlayerControllerCallback> weakRef = null;
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null && c.get().equals(callback)) {
               weakRef = c;
               break;
            }
        }
        if (weakRef != null) {
            mCallbacks.remove(weakRef);
        }
    }

    @Override
    public void onSongChanged(MusicFeed playerFeed, int currentSongPosition) {
        sendImageChange();
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onSongChanged(playerFeed, currentSongPosition);
            }
        }
    }

    /**
     * This and the following overrides pass each service event unchanged to every callback that is
     * still reachable.
     */
    @Override
    public void onPlayerPrepared() {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onPlayerPrepared();
            }
        }
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onStateChanged(isPlaying);
            }
        }
    }

    @Override
    public void onSongPreparing() {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onSongPreparing();
            }
        }
    }

    @Override
    public void onSongPrepared() {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onSongPrepared();
            }
        }
    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mp) {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().mediaPlayerChanged(mp);
            }
        }
    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().onBufferingUpdate(mp, percent);
            }
        }

    }

    /**
     * Toggles based on the isFavorite flag of the object passed in and records the action for
     * analytics; null does nothing.
     */
    public void changeFavoritesState(MusicFeed song) {
        if (song != null) {
            boolean isFavorite = song.isFavorite;
            if (isFavorite) {
                App.getFavoritesManager().removeFromFavorites(song, null);
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FAVOURITES, AnalyticsHelper.REMOVE_FROM_FAV_FROM_PLAYER);
            } else {
                App.getFavoritesManager().addToFavorites(song, null);
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FAVOURITES, AnalyticsHelper.ADD_TO_FAV_FROM_PLAYER);
            }
        }
    }

    private void updateFavoritesState(boolean isFavorite) {
        for (WeakReference<PlayerControllerCallback> c : mCallbacks) {
            if (c.get() != null) {
                c.get().updateFavoritesStateForSong(song, isFavorite);
            }
        }
    }

    /**
     * restartLoader runs a new query on each call, even if loader 4 already exists. In favorites
     * mode it queries the favorites table; otherwise null args select the main feed. The stored
     * activity is used, so call this only while activated.
     */
    public void updateCurrentSongLoader(MusicFeed song) {
        this.song = song;
        Bundle b = null;
        PlayerService player = PlayerService.getSharedService();
        if (player != null && isPlayFavorites) {
            b = new Bundle();
            b.putString("content_uri", Tables.FavoritesColumns.CONTENT_URI.toString());
        }
        mActivity.getSupportLoaderManager().restartLoader(4, b, this);
    }

    public MusicFeed getSelectedItem() {
        return (mPlayerService != null ? mPlayerService.getSelectedItem() : null);
    }

    public void togglePlayPause() {
        if (mPlayerService != null) {
            mPlayerService.togglePlayPause();
        }
    }

    public void playNext() {
        if (mPlayerService != null) {
            mPlayerService.playNext();
        }
    }

    public boolean isPlaying() {
        return (mPlayerService != null ? mPlayerService.isPlaying() : false);
    }

    /**
     * False when there is no service or no player.
     */
    public boolean isPrepared() {
        if (mPlayerService != null) {
            MediaPlayerWrapper mp = mPlayerService.getMp();
            return mp != null ? mp.isPrepared() : false;
        }
        return false;
    }

    public void updateNotification() {
        if (mPlayerService != null) {
            mPlayerService.updateNotification();
        }
    }

    /**
     * Returns 0 when this controller has no service or the shared service has no player.
     */
    public int getDuration() {
        if (mPlayerService != null) {
            PlayerService playerService = PlayerService.getSharedService();
            FFmpegMediaPlayer mediaPlayer = playerService.getMp();
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        }
        return 0;
    }

    /**
     * playSong clears playlist, so call this after playSong for playlist playback.
     */
    public void setCurrentPlaylistId(Playlist playlist) {
        this.playlist = playlist;
        sendChangedFromType(PLAYING_FROM_PLAYLIST);
    }

    /**
     * Empty string when no playlist is set.
     */
    public String getCurrentPlaylistId() {
        return playlist == null ? "" : playlist.id;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    private void sendImageChange() {
        for (PlayerFromListener listener : fromListeners) {
            listener.songChanged();
        }
    }

    private void sendChangedFromType(int playingFrom) {
        for (PlayerFromListener listener : fromListeners) {
            listener.fromChanged(playingFrom);
        }
    }

    /**
     * No duplicate check, so a listener added twice gets every event twice.
     */
    public void addFromListener(PlayerFromListener fromListener) {
        fromListeners.add(fromListener);
    }

    public void removeFromListener(PlayerFromListener fromListener) {
        fromListeners.remove(fromListener);
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    public void setIsShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
    }

    /**
     * Only the next feed load reads this flag.
     */
    public void setForcePlay(boolean forcePlay) {
        this.forcePlay = forcePlay;
    }

    public void setCurrentSongIndex(int currentSongIndex) {
        this.currentSongIndex = currentSongIndex;
    }
}
