/*
 * Lets the user choose a playlist to add a list of songs to, or start a new one. start puts the
 * songs in the arguments and replaces the main content with this fragment. onCreateView reads the
 * songs back, starts a cursor loader over the playlist table and sets up the grid. The first load
 * result builds the adapter, whose taps come back to createNewClick or addToPlaylist.
 * addToPlaylist shows the progress bar and passes the songs to FavUtils with a reused callback
 * that hides the bar, shows a toast and opens the favorites screen.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playlists.description.PlaylistDescriptionFragment;
import com.draralix.musicsense.util.FavUtils;
import com.draralix.musicsense.util.PlaylistUtil;

import java.util.ArrayList;

public class PlaylistsGridFragment extends CoreFragment implements LoaderManager.LoaderCallbacks<Cursor>, PlaylistsGridAdapter.OnClickGrid{

    private static final String TAG = PlaylistsGridFragment.class.getName();

    /**
     * The loader is registered with the activity's loader manager, so this id must not clash with
     * other loaders there.
     */
    private static final int LOADER_ID = 47;
    private static final String SONGS = "songs";

    @BindView(R.id.playlist_recycler_grid)
    RecyclerView mRecyclerGrid;

    @BindView(R.id.playlist_load_progress_grid)
    ProgressBar mProgressGrid;

    /**
     * Set from the arguments each time the view is created; createNewClick does nothing while it
     * is null.
     */
    protected ArrayList<MusicFeed> songs;

    Unbinder unbinder;
    /**
     * Lets only the first load result for each view build the adapter.
     */
    boolean isCreated = false;
    /**
     * A single instance reused across taps; addToPlaylist overwrites its playlist before each
     * call.
     */
    private SuccessRunnable successRunnable = new SuccessRunnable();

    /**
     * context must be a CoreActivity, or the cast throws. songs go into the arguments, so a
     * recreated fragment has them too.
     */
    public static void start(Context context,  ArrayList<MusicFeed> songs){
        final PlaylistsGridFragment playlistsGridFragment = new PlaylistsGridFragment();
            final CoreActivity coreAct =  (CoreActivity)  context;
            Bundle bundle = new Bundle();
            bundle.putSerializable(SONGS, songs);
            playlistsGridFragment.setArguments(bundle);
            coreAct.invalidateOptionsMenu();
            FragmentTransaction transaction = coreAct.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).
                    replace(R.id.activity_core_main_content, playlistsGridFragment, TAG);
            transaction.addToBackStack(null);
            // Lets the transaction run even after the activity has saved its state; the change is
            // lost if the activity is then restored.
            transaction.commitAllowingStateLoss();

    }



    @Override
    public void onResume() {
        super.onResume();
        if(coreActivity != null) {
            coreActivity.setTitleRoboto(R.string.choose_playlist);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_playlist_grid, container, false);
        // The cast is unchecked, and it holds because start stores an ArrayList of MusicFeed under
        // this key.
        songs = (ArrayList<MusicFeed>) getArguments().getSerializable(SONGS);

        // Reset so that the coming load builds a new adapter for this new view.
        isCreated = false;
        coreActivity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);


        unbinder = ButterKnife.bind(this, root);

        initBar(true);

        initRecycler();


        return root;
    }



    private void initRecycler(){
        mRecyclerGrid.setHasFixedSize(true);
        // The column count comes from a resource, so it can differ between device configurations.
        GridLayoutManager mLayoutManager = new GridLayoutManager(coreActivity, getResources().getInteger(R.integer.span_count));
        mRecyclerGrid.setLayoutManager(mLayoutManager);
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, and the null checks on mProgressGrid in addToPlaylist
        // and SuccessRunnable depend on this once the view is gone.
        unbinder.unbind();
        if(coreActivity != null) {
            // Stops results from reaching a view that no longer exists.
            coreActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id){
            case LOADER_ID:
                // Reads every row and column of the playlist table, newest first by added_time.
                return new CursorLoader(coreActivity, Tables.PlaylistColumns.CONTENT_URI, null, null, null, "added_time DESC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(!isCreated) {
            // false selects the full-size cell layouts.
            final PlaylistsGridAdapter gridAdapter = new PlaylistsGridAdapter(Playlist.fromCursorArray(data), false, PlaylistsGridFragment.this);
            mRecyclerGrid.setAdapter(gridAdapter);
            isCreated = true;
        }

        // The loader is dropped after its first result, so later changes to the table do not
        // refresh this grid.
        coreActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public void createNewClick() {

        if(coreActivity != null && songs != null) {
            PlaylistDescriptionFragment.start(coreActivity, songs);
        }

    }


    @Override
    public void addToPlaylist(Playlist playlist) {

        if(mProgressGrid != null) {
            mProgressGrid.setVisibility(View.VISIBLE);
        }

        try {
            // Set before the call so that the callback names the playlist that was just chosen.
            successRunnable.playlist = playlist;
            FavUtils.addToPlaylist(playlist, songs, TAG, coreActivity, successRunnable);
        }catch (Exception ex){

        }


    }




    /**
     * Callback handed to FavUtils. When it runs, it hides the progress bar if the view still
     * exists. Then, if the fragment still has an activity, it shows a toast naming the playlist
     * and opens the favorites screen.
     */
    private class SuccessRunnable implements Runnable{

        Playlist playlist;

        @Override
        public void run() {
            if(mProgressGrid != null) {
                mProgressGrid.setVisibility(View.GONE);
            }

            if(coreActivity != null) {
                PlaylistUtil.showToastSucces(coreActivity, playlist.name, R.string.toast_playlist_added_to);
                FavoritesActivity.start(coreActivity, false);
            }
        }
    }


}
