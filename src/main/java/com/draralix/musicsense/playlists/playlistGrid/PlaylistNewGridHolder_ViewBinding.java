/*
 * Connects a PlaylistNewGridHolder to its item view. The constructor looks up the
 * playlist_grid_layout view, failing if it is absent, and installs a click listener that forwards
 * to onItemClick. unbind removes that listener and clears both references, and it may run only
 * once.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class PlaylistNewGridHolder_ViewBinding implements Unbinder {
  private PlaylistNewGridHolder target;

  private View playlistGridLayout;

  @UiThread
  public PlaylistNewGridHolder_ViewBinding(final PlaylistNewGridHolder target, View source) {
    this.target = target;

    View view;
    // The description text is used in the error raised when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.playlist_grid_layout, "method 'onItemClick'");
    playlistGridLayout = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap does not
    // fire onItemClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A cleared target marks an earlier unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    playlistGridLayout.setOnClickListener(null);
    playlistGridLayout = null;
  }
}
