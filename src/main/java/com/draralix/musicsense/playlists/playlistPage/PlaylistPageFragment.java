/*
 * Shows one playlist's songs in a list under a cover header, with a floating menu of actions.
 * Songs come from one of two sources: when opened from favorites, a CursorLoader reads the local
 * playlist-songs table by playlist name, newest insert first; otherwise the server is asked for
 * the songs by playlist id. Either path builds a new PlaylistPageAdapter, attaches the header and
 * binds the adapter to the player. The isBinded flag keeps bind and unbind calls paired across
 * onResume, onPause and adapter swaps. Delete removes the playlist on the server and in local
 * tables, then goes back; copy creates a new playlist on the server and mirrors it locally.
 */
package com.draralix.musicsense.playlists.playlistPage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsFragment;
import com.draralix.musicsense.playlists.playlistEdit.PlaylistSaverFragment;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.sharing.ShareCreator;
import com.draralix.musicsense.util.PlaylistUtil;
import com.draralix.musicsense.views.floatingactionbutton.FloatingActionButton;
import com.draralix.musicsense.views.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

public class PlaylistPageFragment extends CoreFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used as the fragment transaction tag and as the request tag for every RequestUtil call and
     * PlaylistUtil.sendChangeImage.
     */
    public static final String TAG = PlaylistPageFragment.class.getName();
    /**
     * Keys of the arguments Bundle, written in start and read back in getArgs.
     */
    private static final String FAVORITE_TAG = "favorite_tag";
    private static final String USER_ID = "user_id";
    private static final String PLAYLIST = "playlist";
    /**
     * The loader lives in the activity's LoaderManager, not the fragment's, so onDestroyView
     * destroys it by this id; onCreateLoader and onLoadFinished ignore other ids.
     */
    private static final int LOADER_ID = 46;

    @BindView(R.id.playlist_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.playlist_header)
    View mMainHeader;
    @BindView(R.id.fab_delete_icon)
    FloatingActionButton fabDeleteIcon;
    @BindView(R.id.fab_share)
    FloatingActionButton fabShare;
    @BindView(R.id.fab_add_song)
    FloatingActionButton fabAddSong;
    @BindView(R.id.fab_edit_playlist)
    FloatingActionButton fabEditPlaylist;
    @BindView(R.id.fab_copy_icon)
    FloatingActionButton fabCopy;
    @BindView(R.id.playlist_load_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.fab_floating_menu)
    FloatingActionsMenu floatingActionsMenu;


    /**
     * Null until the first song list arrives, then replaced on each delivery; the edit, add and
     * copy handlers return early while it is null.
     */
    PlaylistPageAdapter adapter;
    AddCoverHolder addCoverHolder;

    /**
     * Null when the fragment has no arguments; onCreateLoader then returns no loader.
     */
    protected Playlist playlist;
    /**
     * Defaults to "" when the argument is missing; copied into playlist.userId before the playlist
     * becomes the player's current one.
     */
    private String userId;
    private boolean isFromFavorites;
    /**
     * True only while the current adapter is bound to the player, so a repeated onResume or a
     * freshly built adapter never binds twice.
     */
    private boolean isBinded = false;
    private Unbinder unbinder;

    /**
     * The playlist, the favorites flag and the user id go through the arguments Bundle, so a
     * recreated fragment has them too.
     */
    public static void start(Context context, Playlist playlist, boolean isFromFavorites, String userId) {
        PlaylistPageFragment fragment = new PlaylistPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PLAYLIST, playlist);
        bundle.putBoolean(FAVORITE_TAG, isFromFavorites);
        bundle.putString(USER_ID, userId);
        fragment.setArguments(bundle);
        // The context must be a CoreActivity, or this cast throws ClassCastException.
        CoreActivity coreAct = (CoreActivity) context;
        coreAct.invalidateOptionsMenu();
        FragmentTransaction transaction = coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, fragment, TAG);
        // Back press returns to the previous screen; deletePlaylist relies on this when it calls
        // onBackPressed.
        transaction.addToBackStack(null);
        // Commits even after the activity has saved its state, at the cost that the transaction
        // can be lost if that state is restored.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_page_playlist, container, false);
        initBar(true);
        coreActivity.toolbar.setVisibility(View.VISIBLE);
        // Views must be bound before the header holder and the FAB setup touch them.
        unbinder = ButterKnife.bind(this, view);
        // Must run before initFloatingButton, because isFromFavorites picks the data source and
        // playlist is needed for the request or query.
        getArgs();
        // Created before initFloatingButton, because starting the load can deliver songs that call
        // initHeader.
        addCoverHolder = new AddCoverHolder(mMainHeader, this, false);
        initFloatingButton();
        initRecycler();
        return view;

    }


    private void initHeader(ArrayList<MusicFeed> songs) {
        addCoverHolder.attachPlaylist(playlist, songs, false, userId);
    }

    private void initFloatingButton() {
        // Favorites mode loads locally and hides copy; otherwise delete, add and edit are hidden
        // and only share and copy stay.
        if (isFromFavorites) {
            // initLoader reuses a loader the activity still holds under this id and may deliver
            // its last result again.
            coreActivity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);
            fabCopy.setVisibility(View.GONE);
        } else {
            fabDeleteIcon.setVisibility(View.GONE);
            fabAddSong.setVisibility(View.GONE);
            fabEditPlaylist.setVisibility(View.GONE);
            sendSongsRequest();
        }
    }

    private void getArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromFavorites = bundle.getBoolean(FAVORITE_TAG);
            userId = bundle.getString(USER_ID, "");
            playlist = (Playlist) bundle.getSerializable(PLAYLIST);
        }
    }

    private void initRecycler() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * Parses result.songs from the response; on error nothing happens, so the list stays empty and
     * adapter stays null.
     */
    public void sendSongsRequest() {

        RequestUtil.MusicFeed.withTag(TAG).getPlaylistSongs(playlist.id, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                ArrayList<MusicFeed> songs = MusicFeed.fromJsonArray(
                        responseEntity.get("result").getAsJsonObject().get("songs").getAsJsonArray(), false);
                // Adapter, header and RecyclerView are set on the main looper whichever thread the
                // callback runs on, unless the view is gone by then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView == null) return;
                        // The adapter being replaced is unbound before the new one is created.
                        unBindPlayer();
                        adapter = new PlaylistPageAdapter(playlist, songs, PlaylistPageFragment.this);
                        initHeader(songs);
                        mRecyclerView.setAdapter(adapter);
                        bindToPlayerAdapter();
                    }
                });
            }

            @Override
            public void error(String errorCode) {

            }
        });
    }


    /**
     * Called from onResume and after each new adapter; the flag makes extra calls harmless.
     */
    public void bindToPlayerAdapter() {
        if (adapter != null && !isBinded) {
            isBinded = true;
            adapter.bindAdapterToPlayer();
        }
    }

    private void unBindPlayer() {
        if (adapter != null && isBinded) {
            isBinded = false;
            adapter.unbindAdapterFromPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindToPlayerAdapter();
        // The title is set only when the playlist has a non-empty name.
        if (coreActivity != null && playlist != null) {
            if (!TextUtils.isEmpty(playlist.name))
                coreActivity.setTitleRoboto(playlist.name);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, so the player does not drive the adapter while the
        // fragment is paused.
        unBindPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is why the songs callback checks mRecyclerView.
        unbinder.unbind();
        if (coreActivity != null) {
            // The loader belongs to the activity, so without this it would outlive the view and
            // deliver into unbound fields.
            coreActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
        // Pairs with the startListening call in onItemClick.
        if (addCoverHolder != null)
            addCoverHolder.stopListening();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows whose playlist_name equals this playlist's name, ordered by insert_time
        // with the newest first.
        return id == LOADER_ID && playlist != null ? new CursorLoader(coreActivity, Tables.PlaylistSongsColumns.CONTENT_URI,
                null, "playlist_name=?",
                new String[]{playlist.name}, "insert_time DESC")
                : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID) {
            ArrayList<MusicFeed> songs = new ArrayList<>();
            // moveToFirst is false for an empty or null cursor, leaving an empty list; the header
            // and an empty adapter are still set.
            if (data != null && data.moveToFirst()) {
                do {
                    MusicFeed music = MusicFeed.fromCursor(data);
                    songs.add(music);
                } while (data.moveToNext());
            }

            initHeader(songs);

            // A new adapter is built on every delivery, including each reload after the provider
            // changes; the one it replaces is unbound from the player first.
            unBindPlayer();
            adapter = new PlaylistPageAdapter(playlist, songs, PlaylistPageFragment.this);
            mRecyclerView.setAdapter(adapter);
            bindToPlayerAdapter();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * If the player's current playlist id equals this playlist's id, play is toggled; otherwise
     * the first song starts, and with no songs nothing happens.
     */
    public void onPlaylistPlayClick() {
        PlayerController playerController = App.getPlayerController();
        if (playerController != null) {
            String playlistId = playerController.getCurrentPlaylistId();
            if (playlistId != null && playlistId.equals(playlist.id)) {
                playerController.togglePlayPause();
            } else if (adapter != null && adapter.getSongs() != null && !adapter.getSongs().isEmpty()) {
                onItemClick(adapter.getSongs().get(0), 0);
            }
        }
    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        // Tapping the song already selected in the player toggles play or pause instead of
        // restarting it.
        MusicFeed current = App.getPlayerController().getSelectedItem();
        if (current != null && current.equals(song)) {
            App.getPlayerController().togglePlayPause();
        } else {
            if (adapter != null && adapter.getSongs() != null) {
                if (addCoverHolder != null)
                    addCoverHolder.startListening();
                // The whole list goes to the player; the index comes from indexOf, so equal songs
                // map to the first match.
                App.getPlayerController().setSongsList(adapter.getSongs());
                App.getPlayerController().playSong(song, adapter.getSongs().indexOf(song), PlayerController.PLAYING_FROM_PLAYLIST);
                // The user id is stored on the playlist before it is handed to the player as the
                // current playlist.
                playlist.userId = userId;
                App.getPlayerController().setCurrentPlaylistId(playlist);
                coreActivity.updateMiniPlayerFromView();
            }
        }
    }

    //FAB BUTTONS
    @OnClick(R.id.fab_share)
    public void shareClick() {
        // Each handler collapses the menu first so it does not stay open over the next screen.
        floatingActionsMenu.collapse();
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_SHARE_CLICK);
        ShareCreator shareCreator = new ShareCreator(coreActivity);
        shareCreator.createShareDialog(playlist);
    }

    @OnClick(R.id.fab_edit_playlist)
    public void editPlaylist() {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_EDIT_CLICK);
        floatingActionsMenu.collapse();
        // Nothing to edit until the songs have come.
        if (adapter == null) return;
        PlaylistSaverFragment.startEdit(coreActivity, playlist, adapter.getSongs());
    }

    @OnClick(R.id.fab_add_song)
    public void addSongsToPlaylist() {
        floatingActionsMenu.collapse();
        if (adapter == null) return;
        ChooseElementsFragment.startAddSongs(coreActivity, playlist, adapter.getSongs());
    }

    @OnClick(R.id.fab_delete_icon)
    public void deletePlaylist() {
        floatingActionsMenu.collapse();
        // Only the log sees the server result; local deletion below goes ahead whether or not the
        // request succeeds.
        RequestUtil.MusicFeed.withTag(TAG).removePlaylist(playlist.id, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                Log.d("PlaylistRemove", responseEntity.toString());
            }

            @Override
            public void error(String errorCode) {
                Log.d("PlaylistRemove", errorCode);
            }
        });

        mProgressBar.setVisibility(View.VISIBLE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Local rows are matched by name, both the playlist row and every song row under
                // that name.
                App.get().getContentResolver().delete(Tables.PlaylistColumns.CONTENT_URI,
                        "name=?", new String[]{playlist.name});
                App.get().getContentResolver().delete(Tables.PlaylistSongsColumns.CONTENT_URI,
                        "playlist_name=?", new String[]{playlist.name});
                // After 1000 ms the progress bar is hidden and the screen closes, unless
                // coreActivity is null by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coreActivity != null) {
                            mProgressBar.setVisibility(View.GONE);
                            coreActivity.onBackPressed();
                        }
                    }
                }, 1000);
            }
        });
    }

    @OnClick(R.id.fab_copy_icon)
    public void clickCopy() {
        floatingActionsMenu.collapse();
        // The flag is written before the dialog shows, so it appears once even if the user cancels
        // it, and later taps copy straight away.
        if (!UserProfilePreference.isMessageCopyShown()) {
            UserProfilePreference.writeMessageCopyShown();
            showAlertCopy();
        } else {
            startCopy();
        }

    }

    private void showAlertCopy() {
        try {
            AlertDialog.Builder builder;
            // The custom dialog style is applied only above KITKAT_WATCH.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            else
                builder = new AlertDialog.Builder(getActivity());

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_first_playlist_copy, null);
            builder.setCustomTitle(view);
            builder.setNegativeButton(R.string.alert_copy_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.setPositiveButton(R.string.alert_copy_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startCopy();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCopy() {
        // Nothing to copy until the songs have come.
        if (adapter == null) return;
        // The current adapter's songs become the JSON array sent with the new playlist.
        JsonArray jsonArray = PlaylistUtil.toArray(adapter.getSongs());
        UserProfilePreference.writeHavePlaylists(true);
        RequestUtil.MusicFeed.withTag(TAG).createPlaylist(playlist.name, playlist.description, jsonArray,
                new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                        // The server returns the new playlist's id as the result string.
                        String playlistId = responseEntity.get("result").getAsString();
                        succesCopy(playlistId, adapter.getSongs());
                    }

                    @Override
                    public void error(String errorCode) {

                    }
                });
    }

    /**
     * Clones the playlist under the new id, adds the songs to favorites, then writes the playlist
     * row and one song row each to the local tables.
     */
    private void succesCopy(String id, ArrayList<MusicFeed> songs) {
        try {
            Playlist copyPlaylist = playlist.clone();
            copyPlaylist.id = id;
            App.getFavoritesManager().addToFavFromPlaylist(songs);
            PlaylistUtil.sendChangeImage(copyPlaylist, TAG);

            ContentResolver contentResolver = App.get().getContentResolver();

            contentResolver.insert(Tables.PlaylistColumns.CONTENT_URI, copyPlaylist
                    .toContentValues(true));
            // Songs are inserted from last to first with the current time, so the first song gets
            // the latest stamp; with the loader's insert_time DESC order, songs inserted at t,
            // t+1, t+2 for indexes 2, 1, 0 read back as 0, 1, 2.
            for (int i = songs.size() - 1; i >= 0; i--) {
                ContentValues contentValues = songs.get(i)
                        .toContentValues();

                contentValues.put("insert_time", System.currentTimeMillis());
                contentValues.put("playlist_name", copyPlaylist.name);
                contentResolver.insert(Tables.PlaylistSongsColumns.CONTENT_URI,
                        contentValues);

            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlaylistUtil.showToastSucces(coreActivity, R.string.playlist_favorites, R.string.playlist_copied);
                }
            });
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

    }

}
