/*
 * Looks up the holder's RecyclerView in the item view on construction and stores it in the
 * holder's field; unbind clears that field again.
 */
package com.draralix.musicsense.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class PlaylistViewHolder_ViewBinding implements Unbinder {
  private PlaylistViewHolder target;

  @UiThread
  public PlaylistViewHolder_ViewBinding(PlaylistViewHolder target, View source) {
    this.target = target;

    target.playlistRecycleView = Utils.findRequiredViewAsType(source, R.id.playlist_recycle_view, "field 'playlistRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistViewHolder target = this.target;
    // Unbinding is allowed once: target is nulled next, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playlistRecycleView = null;
  }
}
