/*
 * Dialog for a single song. It lists the stored playlists, newest first, in a horizontal list, and
 * lets the user add the song to one of them, start a new playlist with it, or cancel. The playlist
 * rows come from a CursorLoader on the activity's loader manager. The first result builds the
 * adapter, and the loader is then destroyed, so the list is not refreshed while the dialog stays
 * open. Adding goes through FavUtils with successRunnable, which shows a toast and dismisses.
 * coreActivity is cleared in onDestroyView, and later callbacks check it before using it.
 */
package com.draralix.musicsense.playlists.dialogChoose;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playlists.description.PlaylistDescriptionFragment;
import com.draralix.musicsense.playlists.playlistGrid.PlaylistsGridAdapter;
import com.draralix.musicsense.util.FavUtils;
import com.draralix.musicsense.util.PlaylistUtil;

import java.util.ArrayList;

public class DialogChoosePlaylist extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, PlaylistsGridAdapter.OnClickGrid {
    /**
     * This id lives in the activity's LoaderManager, not the dialog's, so it shares a namespace
     * with that activity's other loaders.
     */
    private static final int LOADER_ID = 50;
    public static final String TAG = DialogChoosePlaylist.class.getSimpleName();
    private static final String SONG = "song";

    /**
     * A single instance is reused. addToPlaylist stores the clicked playlist in it before each
     * hand-off, so the toast names the most recently clicked playlist.
     */
    SuccessRunnable successRunnable = new SuccessRunnable();
    Unbinder unbinder;
    /**
     * Set after the first load so the adapter is built only once for each instance.
     */
    boolean isCreated = false;
    @BindView(R.id.dialog_choose_recycler)
    RecyclerView mRecyclerView;

    /**
     * Read from the arguments that show() sets, so a recreated dialog has it too.
     */
    protected MusicFeed song;
    public static void show(FragmentManager fm, MusicFeed model){
        DialogChoosePlaylist dialog = new DialogChoosePlaylist();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SONG, model);
        dialog.setArguments(bundle);
        dialog.show(fm, TAG);
    }
    public DialogChoosePlaylist() {
        // Set in the constructor so that the style is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.DialogVerticalAnimationStyle);
    }

    /**
     * Cast in onCreateView and nulled in onDestroyView; the callbacks check it for null.
     */
    CoreActivity coreActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);
        song = (MusicFeed) getArguments().getSerializable(SONG);
        unbinder = ButterKnife.bind(this, v);
        // Uses getDialog(), so this only works when the fragment is shown as a dialog, which
        // show() does.
        initWindow();
        initRecycler();
        coreActivity = (CoreActivity) getActivity();
        // Paired with destroyLoader in onLoadFinished and onDestroyView.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, DialogChoosePlaylist.this);
        return v;
    }


    private void initWindow(){
        // Full screen, a transparent window background and horizontal fill let the layout draw its
        // own backdrop across the whole width.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
    }

    private void initRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(llm);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
        coreActivity = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id == LOADER_ID) {
            // All columns of the playlists table, sorted by added_time in descending order, so the
            // newest playlist comes first.
            return new CursorLoader(getActivity(), Tables.PlaylistColumns.CONTENT_URI, null, null, null, "added_time DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(!isCreated) {
            // Only the first result is turned into Playlist objects and shown.
            PlaylistsGridAdapter gridAdapter = new PlaylistsGridAdapter(Playlist.fromCursorArray(data), true, this);
            mRecyclerView.setAdapter(gridAdapter);

            isCreated  = true;
        }

        // Destroying the loader after its first result stops further deliveries. The null check
        // covers a dialog that has already detached from its activity.
        if(getActivity() != null) {
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void createNewClick() {
        ArrayList<MusicFeed> musicFeeds = new ArrayList<MusicFeed>();
        musicFeeds.add(song);
        // Only coreActivity can be null here, after onDestroyView. The dialog is dismissed in
        // every case.
        if(coreActivity != null && musicFeeds != null) {
            PlaylistDescriptionFragment.start(coreActivity, musicFeeds);
        }

        dismiss();
    }

    @Override
    public void addToPlaylist(final Playlist playlist) {
        ArrayList<MusicFeed> musicFeeds = new ArrayList<MusicFeed>();
        musicFeeds.add(song);
        successRunnable.playlist = playlist;
        // The dialog stays open until FavUtils runs successRunnable.
        FavUtils.addToPlaylist(playlist, musicFeeds, TAG, coreActivity, successRunnable);
    }

    @OnClick(R.id.cancel_button)
    public void clickCancel() {
        dismiss();
    }

    /**
     * A non-static inner class, so it reads the dialog's current coreActivity and calls the
     * dialog's dismiss().
     */
    private class SuccessRunnable implements Runnable {
        Playlist playlist;
        @Override
        public void run() {
            if(coreActivity != null) {
                PlaylistUtil.showToastSucces(coreActivity, playlist.name, R.string.toast_playlist_added_to);
            }
            // Dismisses even when the activity reference is already gone.
            dismiss();
        }
    }
}
