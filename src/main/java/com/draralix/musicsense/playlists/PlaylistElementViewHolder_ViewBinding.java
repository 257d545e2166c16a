/*
 * Connects a PlaylistElementViewHolder to its card layout. It looks up the image and text views
 * into the holder's fields and routes clicks on card_view to clickElement through a debouncing
 * listener. unbind reverses this and can run only once per binding.
 */
package com.draralix.musicsense.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class PlaylistElementViewHolder_ViewBinding implements Unbinder {
  private PlaylistElementViewHolder target;

  private View cardView;

  @UiThread
  public PlaylistElementViewHolder_ViewBinding(final PlaylistElementViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // mismatch fails at bind time rather than on first use.
    target.mPlaylistImage = Utils.findRequiredViewAsType(source, R.id.playlist_image_item, "field 'mPlaylistImage'", ImageView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.playlist_text_item, "field 'mText'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.card_view, "method 'clickElement'");
    cardView = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap calls clickElement once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickElement();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistElementViewHolder target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaylistImage = null;
    target.mText = null;

    cardView.setOnClickListener(null);
    cardView = null;
  }
}
