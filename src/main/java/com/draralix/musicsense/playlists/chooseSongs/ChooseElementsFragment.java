/*
 * Lists songs from the music feed or from favorites so the user can pick some. In normal mode the
 * picks go on to the next playlist screen; in add mode they are added to a given playlist. The
 * static start methods put the mode flags, and in add mode the playlist and its current songs,
 * into the arguments and swap the fragment in. onCreateView reads them and starts cursor loader 7
 * or 6, and each load result builds a fresh ChooseElementsAdapter. The adapter's selection drives
 * the next button through songsCheckedListener, and chooseNext acts on the picks.
 */
package com.draralix.musicsense.playlists.chooseSongs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playlists.description.PlaylistDescriptionFragment;
import com.draralix.musicsense.playlists.playlistGrid.PlaylistsGridFragment;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.PlaylistUtil;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.util.ArrayList;

public class ChooseElementsFragment extends CoreFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = ChooseElementsFragment.class.getName();

    /**
     * Null until the first load finishes. Each later load replaces it, which drops every pick made
     * in the old adapter.
     */
    ChooseElementsAdapter chooseElementsAdapter;
    @BindView(R.id.choose_recycler)
    RecyclerView mChooseRecycler;
    @BindView(R.id.choose_view_recycler_next)
    FontedTextView mChooseRecyclerNext;
    public static final String TYPE_LIST = "list_type";
    public static final String IS_ADD_SONGS = "add_songs";
    public static final String PLAYLIST = "playlist";
    public static final String SONGS_ALL = "songs_all";
    /**
     * Set only by parseArgs from TYPE_LIST.
     */
    private boolean isFromFav = false;
    /**
     * In add mode, next writes the picks into the playlist instead of moving on to another screen.
     */
    private boolean typeAddSongs = false;
    protected Playlist playlist;
    /**
     * The playlist's current songs in add mode. chooseNext puts the picks at its front and sends
     * the whole list to the server. Null outside add mode.
     */
    protected ArrayList<MusicFeed> songsAll;
    @BindView(R.id.playlist_add_progress) ProgressBar mProgress;

    /**
     * The adapter calls these when the selection becomes empty or stops being empty. They turn the
     * next button's clickability and colour off or on.
     */
    OnSongsCheckedListener songsCheckedListener = new OnSongsCheckedListener() {
        @Override
        public void songsEmpty() {
            mChooseRecyclerNext.setClickable(false);
            mChooseRecyclerNext.setTextColor(ContextCompat.getColor(getActivity() ,R.color.choose_next_color));
        }

        @Override
        public void songsNotEmpty() {
            mChooseRecyclerNext.setClickable(true);
            mChooseRecyclerNext.setTextColor(ContextCompat.getColor(getActivity() ,R.color.red));
        }
    };
    Unbinder unbinder;

    public static void start(Context context, boolean isFromFav) {
        ChooseElementsFragment chooseElementsFragment = new ChooseElementsFragment();
        // The context must be a CoreActivity; any other context throws ClassCastException here.
        CoreActivity coreAct = (CoreActivity) context;
        Bundle bundle = new Bundle();
        bundle.putBoolean(TYPE_LIST, isFromFav);
        chooseElementsFragment.setArguments(bundle);
        coreAct.invalidateOptionsMenu();
        FragmentTransaction transaction = coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, chooseElementsFragment, TAG);
        // On the back stack, so back returns to the screen that was replaced.
        transaction.addToBackStack(null);
        // Allows the commit even after the activity saved its state; in that case the switch can
        // be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * playlist and songsAll go into the arguments with the flags, so they survive recreation of
     * the fragment. Add mode always reads favorites, because TYPE_LIST is set to true.
     */
    public static void startAddSongs(Context context, Playlist playlist, ArrayList<MusicFeed> songs) {
        ChooseElementsFragment chooseElementsFragment = new ChooseElementsFragment();
        CoreActivity coreAct = (CoreActivity) context;

        Bundle bundle = new Bundle();
        bundle.putSerializable(PLAYLIST, playlist);
        bundle.putSerializable(SONGS_ALL, songs);
        bundle.putBoolean(TYPE_LIST, true);
        bundle.putBoolean(IS_ADD_SONGS, true);
        chooseElementsFragment.setArguments(bundle);
        coreAct.invalidateOptionsMenu();
        FragmentTransaction transaction = coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, chooseElementsFragment, TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_choose_elements, container, false);
        // Must come before initRecycler, which sets a layout manager on the bound mChooseRecycler.
        unbinder = ButterKnife.bind(this, view);
        initBar(true);
        initRecycler();
        // Must run before the loader choice and changeTextButton below, since both read flags that
        // it sets.
        parseArgs();

        // Loader 7 reads favorites, loader 6 the music feed
        if (isFromFav) {
            // initLoader reuses a loader already registered under this id in the activity's
            // LoaderManager, so a new instance of this fragment receives that loader's cursor
            // instead of starting another.
            getActivity().getSupportLoaderManager().initLoader(7, null, this);
        } else
            getActivity().getSupportLoaderManager().initLoader(6, null, this);
        if (typeAddSongs) {
            changeTextButton();
        }
        return view;
    }

    /**
     * Without arguments both flags stay false, which means music-feed mode with playlist and
     * songsAll null.
     */
    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromFav = bundle.getBoolean(TYPE_LIST, false);
            typeAddSongs = bundle.getBoolean(IS_ADD_SONGS, false);
            playlist = (Playlist) bundle.getSerializable(PLAYLIST);
            songsAll = (ArrayList<MusicFeed>) bundle.getSerializable(SONGS_ALL);
        }
    }

    public void changeTextButton() {
        mChooseRecyclerNext.setText(R.string.choose_add_element);
    }

    @OnClick(R.id.choose_view_recycler_next)
    public void chooseNext() {
        // Before the loader's first result there is no adapter, and so nothing chosen.
        ArrayList<MusicFeed> chosenSongs = chooseElementsAdapter != null ? chooseElementsAdapter.getChosenSongs() : null;
        // With no picks, a click does nothing.
        if (chosenSongs != null && !chosenSongs.isEmpty()) {
            if (typeAddSongs) {
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_ADD_SONGS_TO_PLAYLIST);
                mProgress.setVisibility(View.VISIBLE);
                ContentResolver contentResolver = App.get().getContentResolver();
                PlaylistUtil.updatePlaylistTime(playlist);
                // Number of picks put at the front of songsAll below; the error path uses it to
                // know which entries to take back.
                final int added = chosenSongs.size();
                // Rows are inserted from the last pick to the first, each stamped with the current
                // time. Picks [A,B,C] are inserted as C, B, A, so A, the first pick, gets the
                // latest insert_time.
                for (int i = chosenSongs.size() - 1; i >= 0; i--){
                    ContentValues values = chosenSongs.get(i).toContentValues();
                    values.put("insert_time", System.currentTimeMillis());
                    values.put("playlist_name", playlist.name);
                    contentResolver.insert(Tables.PlaylistSongsColumns.CONTENT_URI, values);
                }
                // Picks go to the front in pick order: songsAll [X,Y] with picks [A,B] becomes
                // [A,B,X,Y].
                songsAll.addAll(0, chosenSongs);
                JsonArray jsonArray = PlaylistUtil.toArray(songsAll);
                App.getFavoritesManager().addToFavFromPlaylist(chosenSongs);
                // The server receives the whole list built above, not only the picks.
                RequestUtil.MusicFeed.withTag(TAG).setPlaylistSongs(playlist.id, jsonArray, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                        Log.d("SongsAdded", responseEntity.toString());
                        // The result is posted to the main thread before any view is touched.
                        // mProgress and coreActivity are null-checked because the view may have
                        // been unbound by then.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                 if(mProgress != null){
                                     mProgress.setVisibility(View.GONE);
                                 }
                                if(coreActivity != null){
                                    PlaylistUtil.showToastSucces(coreActivity, playlist.name, R.string.toast_playlist_added_to);
                                    if (coreActivity != null)
                                        coreActivity.onBackPressed();
                                }
                            }
                        });

                    }

                    @Override
                    public void error(final String errorCode) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The server kept its list, so the songs put in front above are taken
                                // back, with the rows of those that were not in the playlist before.
                                ArrayList<String> kept = new ArrayList<>();
                                // kept holds the ids of the songs that were in the playlist
                                // before. With added 2 and songsAll [A,B,X,Y], kept is the ids of
                                // X and Y.
                                for (MusicFeed song : songsAll.subList(added, songsAll.size())) kept.add(song.songID);
                                for (MusicFeed song : songsAll.subList(0, added)) {
                                    // Deleting by name and id would also remove the older row of a
                                    // song that was already in the playlist, so such picks keep
                                    // their rows. With picks [A,X] and X already present, only A's
                                    // rows are deleted.
                                    if (!kept.contains(song.songID))
                                        contentResolver.delete(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=? and song_id=?",
                                                new String[]{playlist.name, song.songID});
                                }
                                // Clearing the subList view removes the first added entries from
                                // songsAll itself, which restores its earlier contents.
                                songsAll.subList(0, added).clear();
                                if (mProgress != null) {
                                    mProgress.setVisibility(View.GONE);
                                }
                                Toast.makeText(App.get(), errorCode, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // The list passed on is the adapter's live chosenSongs, not a copy.
                if (coreActivity != null && chooseElementsAdapter != null) {
                    if (!UserProfilePreference.havePlaylists()) {
                        PlaylistDescriptionFragment.start(coreActivity, chosenSongs);
                    } else {
                        PlaylistsGridFragment.start(coreActivity, chosenSongs);
                    }
                }
            }
        }
    }

    public void initRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(coreActivity);
        mChooseRecycler.setLayoutManager(llm);
    }

    @Override
    public void onResume() {
        super.onResume();
        coreActivity.setTitleRoboto(R.string.choose_tracks);
        coreActivity.setSubtitleRoboto(R.string.choose_tracks_for_playlists);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The ids match the ones chosen in onCreateView; any other id gets null.
        if (id == 6) {

            // The whole music feed, in the provider's default order.
            return new CursorLoader(coreActivity, Tables.MusicFeedColumns.CONTENT_URI, null, null, null, null);

        } else if (id == 7) {

            // Favorites, newest first.
            return new CursorLoader(coreActivity, Tables.FavoritesColumns.CONTENT_URI, null, null, null, "insert_time DESC");

        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 6:
            case 7:
                ArrayList<MusicFeed> songs = new ArrayList<>();
                // A null or empty cursor still gives an adapter, just one with no rows.
                if (data != null && data.moveToFirst()) {
                    do {
                        songs.add(MusicFeed.fromCursor(data));
                    } while (data.moveToNext());

                }
                chooseElementsAdapter = new ChooseElementsAdapter(songs, coreActivity, songsCheckedListener);
                // A load can finish after onDestroyView has cleared the bound field, hence the
                // null check.
                if(mChooseRecycler != null){
                    mChooseRecycler.setAdapter(chooseElementsAdapter);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Notified by ChooseElementsAdapter when the selection becomes empty or stops being empty.
     */
    public interface OnSongsCheckedListener {
        void songsEmpty();

        void songsNotEmpty();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes the next button's listener; callbacks that run
        // later find those fields null.
        unbinder.unbind();
    }
}
