/*
 * Binds the song row's checkbox, cover image, title, artist text, container and drag handle from
 * the item view, and routes taps on the container to clickElement. unbind() nulls those six fields
 * and removes the container's listener, and it may run only once.
 */
package com.draralix.musicsense.playlists.playlistEdit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class DragSongViewHolder_ViewBinding implements Unbinder {
  private DragSongViewHolder target;

  /**
   * The row container, kept so unbind() can detach its click listener.
   */
  private View view2131296346;

  @UiThread
  public DragSongViewHolder_ViewBinding(final DragSongViewHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, so the row layout
    // must hold all six views.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBox'", CheckBox.class);
    target.mChooseItemImage = Utils.findRequiredViewAsType(source, R.id.choose_item_image, "field 'mChooseItemImage'", ImageView.class);
    target.mSongItemTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'mSongItemTitle'", FontedTextView.class);
    target.mSongItemSubtitle = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'mSongItemSubtitle'", FontedTextView.class);
    // The container is both a bound field and the click target, so it is looked up once as a View
    // and then cast.
    view = Utils.findRequiredView(source, R.id.choose_main_layout, "field 'mContainer' and method 'clickElement'");
    target.mContainer = Utils.castView(view, R.id.choose_main_layout, "field 'mContainer'", RelativeLayout.class);
    view2131296346 = view;
    // Debouncing drops repeated taps in the same frame, so one double tap does not toggle the row
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickElement();
      }
    });
    // Bound as a plain View, so any kind of view in the layout can serve as the drag handle.
    target.mMoveView = Utils.findRequiredView(source, R.id.playlist_move_view, "field 'mMoveView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DragSongViewHolder target = this.target;
    // A second call throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCheckBox = null;
    target.mChooseItemImage = null;
    target.mSongItemTitle = null;
    target.mSongItemSubtitle = null;
    target.mContainer = null;
    target.mMoveView = null;

    // Detaching the listener drops its reference to the holder.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;

    this.target = null;
  }
}
