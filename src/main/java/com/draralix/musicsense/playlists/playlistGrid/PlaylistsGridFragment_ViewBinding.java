/*
 * Binds PlaylistsGridFragment's recycler and progress bar fields to views found by id in the
 * inflated root, and throws if either view is missing or of the wrong type. unbind nulls both
 * fields and clears this binding's target; a second call throws.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class PlaylistsGridFragment_ViewBinding implements Unbinder {
  private PlaylistsGridFragment target;

  @UiThread
  public PlaylistsGridFragment_ViewBinding(PlaylistsGridFragment target, View source) {
    this.target = target;

    target.mRecyclerGrid = Utils.findRequiredViewAsType(source, R.id.playlist_recycler_grid, "field 'mRecyclerGrid'", RecyclerView.class);
    target.mProgressGrid = Utils.findRequiredViewAsType(source, R.id.playlist_load_progress_grid, "field 'mProgressGrid'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets this.target be cleared first while the fragment's fields can still be
    // reset through it.
    PlaylistsGridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerGrid = null;
    target.mProgressGrid = null;
  }
}
