/*
 * Binds a playlist grid cell: the constructor fills the holder's image and text fields from the
 * item view and sends clicks on the whole cell layout to onItemClick; unbind undoes each step and
 * may run only once.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class PlaylistGridHolder_ViewBinding implements Unbinder {
  private PlaylistGridHolder target;

  private View playlistGridLayout;

  @UiThread
  public PlaylistGridHolder_ViewBinding(final PlaylistGridHolder target, View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.playlist_grid_image, "field 'mImage'", ImageView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.playlist_grid_text, "field 'mText'", FontedTextView.class);
    // The message names the method, so a missing layout id is reported against onItemClick rather
    // than a field.
    view = Utils.findRequiredView(source, R.id.playlist_grid_layout, "method 'onItemClick'");
    playlistGridLayout = view;
    // The listener captures target directly, so it keeps calling onItemClick until unbind removes
    // it.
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
    PlaylistGridHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mText = null;

    playlistGridLayout.setOnClickListener(null);
    playlistGridLayout = null;
  }
}
