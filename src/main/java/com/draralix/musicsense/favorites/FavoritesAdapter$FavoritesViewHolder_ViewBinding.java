/*
 * Attaches a favorites row holder to its layout on top of the MusicFeedViewHolder binding. It sets
 * the swipeable root, the parent view and an optional download progress view, and sends clicks on
 * the generate button to the holder's generate. unbind clears these fields and the listener, then
 * calls the parent's unbind; a second call throws.
 */
package com.draralix.musicsense.favorites;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.DownloadImageProgress;

public class FavoritesAdapter$FavoritesViewHolder_ViewBinding extends MusicFeedViewHolder_ViewBinding {
  private FavoritesAdapter.FavoritesViewHolder target;

  private View view2131296726;

  @UiThread
  public FavoritesAdapter$FavoritesViewHolder_ViewBinding(final FavoritesAdapter.FavoritesViewHolder target, View source) {
    // The base binding runs first, so the cover, title and other shared fields exist before these
    // are set.
    super(target, source);

    this.target = target;

    View view;
    target.swipeableView = Utils.findRequiredView(source, R.id.song_item_root, "field 'swipeableView'");
    target.parentView = Utils.findRequiredView(source, R.id.favorites_list_item_parent, "field 'parentView'");
    // Optional lookup: a layout without this view leaves downloadProgress null, and the holder
    // checks for null before each use.
    target.downloadProgress = Utils.findOptionalViewAsType(source, R.id.download_progress, "field 'downloadProgress'", DownloadImageProgress.class);
    view = Utils.findRequiredView(source, R.id.song_item_generate, "method 'generate'");
    // The view is kept so unbind can detach the click listener without going through the holder.
    view2131296726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generate();
      }
    });
  }

  @Override
  public void unbind() {
    FavoritesAdapter.FavoritesViewHolder target = this.target;
    // Clearing target below makes any later unbind call stop here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeableView = null;
    target.parentView = null;
    target.downloadProgress = null;

    view2131296726.setOnClickListener(null);
    view2131296726 = null;

    super.unbind();
  }
}
