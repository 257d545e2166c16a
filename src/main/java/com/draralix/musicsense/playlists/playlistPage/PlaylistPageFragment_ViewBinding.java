/*
 * Connects the fragment's view fields and button clicks to the inflated layout, and releases them
 * again. The constructor finds each required view by id, casts it and assigns it into the
 * fragment, and for each of the five action buttons installs a click listener that calls the
 * matching fragment method. Those button views are also kept here, so unbind can detach their
 * listeners after the fragment's fields are cleared. unbind nulls every field it set; a second
 * call throws.
 */
package com.draralix.musicsense.playlists.playlistPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.floatingactionbutton.FloatingActionButton;
import com.draralix.musicsense.views.floatingactionbutton.FloatingActionsMenu;

public class PlaylistPageFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private PlaylistPageFragment target;

  /**
   * Held separately because unbind nulls the fragment's fields before it removes the listeners.
   */
  private View deleteIconView;
  private View shareView;
  private View addSongView;
  private View editPlaylistView;
  private View copyIconView;

  @UiThread
  public PlaylistPageFragment_ViewBinding(PlaylistPageFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout; the description string names the field in that
    // error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.playlist_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mMainHeader = Utils.findRequiredView(source, R.id.playlist_header, "field 'mMainHeader'");
    View view;
    view = Utils.findRequiredView(source, R.id.fab_delete_icon, "field 'fabDeleteIcon' and method 'deletePlaylist'");
    target.fabDeleteIcon = Utils.castView(view, R.id.fab_delete_icon, "field 'fabDeleteIcon'", FloatingActionButton.class);
    deleteIconView = view;
    // The debouncing listener drops a repeat click until the previous one has been handled, so a
    // double tap does not run deletePlaylist twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePlaylist();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_share, "field 'fabShare' and method 'shareClick'");
    target.fabShare = Utils.castView(view, R.id.fab_share, "field 'fabShare'", FloatingActionButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_song, "field 'fabAddSong' and method 'addSongsToPlaylist'");
    target.fabAddSong = Utils.castView(view, R.id.fab_add_song, "field 'fabAddSong'", FloatingActionButton.class);
    addSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addSongsToPlaylist();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_edit_playlist, "field 'fabEditPlaylist' and method 'editPlaylist'");
    target.fabEditPlaylist = Utils.castView(view, R.id.fab_edit_playlist, "field 'fabEditPlaylist'", FloatingActionButton.class);
    editPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPlaylist();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_copy_icon, "field 'fabCopy' and method 'clickCopy'");
    target.fabCopy = Utils.castView(view, R.id.fab_copy_icon, "field 'fabCopy'", FloatingActionButton.class);
    copyIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCopy();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.playlist_load_progress, "field 'mProgressBar'", ProgressBar.class);
    target.floatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.fab_floating_menu, "field 'floatingActionsMenu'", FloatingActionsMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistPageFragment target = this.target;
    // A second unbind, or one after a failed bind, throws here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mMainHeader = null;
    target.fabDeleteIcon = null;
    target.fabShare = null;
    target.fabAddSong = null;
    target.fabEditPlaylist = null;
    target.fabCopy = null;
    target.mProgressBar = null;
    target.floatingActionsMenu = null;

    // Removing the listeners stops a late click from calling into a fragment whose views are gone.
    deleteIconView.setOnClickListener(null);
    deleteIconView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    addSongView.setOnClickListener(null);
    addSongView = null;
    editPlaylistView.setOnClickListener(null);
    editPlaylistView = null;
    copyIconView.setOnClickListener(null);
    copyIconView = null;
  }
}
