/*
 * Wires AddCoverHolder's fields to views under a root view and routes clicks on the add-cover view
 * and like layout to addCoverClick and socialLike. The constructor looks up every id as required,
 * so a missing view or wrong type fails there. unbind reverses this once, nulling the fields and
 * detaching both click listeners.
 */
package com.draralix.musicsense.playlists.playlistPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedEditText;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class AddCoverHolder_ViewBinding implements Unbinder {
  private AddCoverHolder target;

  /**
   * Held so unbind can remove the click listener from the add-cover view.
   */
  private View view2131296613;

  /**
   * Held so unbind can remove the click listener from the like layout.
   */
  private View view2131296525;

  @UiThread
  public AddCoverHolder_ViewBinding(final AddCoverHolder target, View source) {
    this.target = target;

    View view;
    target.headerCoverImage = Utils.findRequiredViewAsType(source, R.id.header_cover_image, "field 'headerCoverImage'", ImageView.class);
    target.songItemTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'songItemTitle'", FontedEditText.class);
    target.songItemSubtitle = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'songItemSubtitle'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.playlist_add_cover_view, "field 'addCoverButton'");
    target.addCoverButton = view;
    view2131296613 = view;
    // The debouncing listener filters rapid repeat taps so one tap opens one selector.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCoverClick();
      }
    });
    target.mPlayImage = Utils.findRequiredViewAsType(source, R.id.playlist_play_button, "field 'mPlayImage'", ImageView.class);
    target.mPlayButton = Utils.findRequiredView(source, R.id.playlist_play_frame_button, "field 'mPlayButton'");
    target.mHeaderPlaceHolder = Utils.findRequiredViewAsType(source, R.id.header_placeholder, "field 'mHeaderPlaceHolder'", ImageView.class);
    target.mDescEdit = Utils.findRequiredViewAsType(source, R.id.add_cover_edit_station_desc, "field 'mDescEdit'", FontedEditText.class);
    view = Utils.findRequiredView(source, R.id.item_like_layout, "field 'mLikeLayout' and method 'socialLike'");
    target.mLikeLayout = view;
    view2131296525 = view;
    // Same filtering stops one burst of taps from sending several like or dislike requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.socialLike();
      }
    });
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.item_like_image, "field 'mLikeImage'", ImageView.class);
    target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.item_like_count, "field 'mLikeCount'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCoverHolder target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder's null checks on these views are what keep later callbacks from
    // failing.
    target.headerCoverImage = null;
    target.songItemTitle = null;
    target.songItemSubtitle = null;
    target.addCoverButton = null;
    target.mPlayImage = null;
    target.mPlayButton = null;
    target.mHeaderPlaceHolder = null;
    target.mDescEdit = null;
    target.mLikeLayout = null;
    target.mLikeImage = null;
    target.mLikeCount = null;

    view2131296613.setOnClickListener(null);
    view2131296613 = null;
    view2131296525.setOnClickListener(null);
    view2131296525 = null;
  }
}
