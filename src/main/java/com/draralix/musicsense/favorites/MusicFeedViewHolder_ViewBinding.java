/*
 * Binds four views of a music feed list item into the fields of a MusicFeedViewHolder and later
 * clears them. The constructor looks up each view by id inside the source view and casts it to the
 * field's type. Butter Knife's findRequiredViewAsType throws if an id is missing or the view has
 * another type. unbind nulls the fields, and a second call fails.
 */
package com.draralix.musicsense.favorites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.CoverImageButton;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class MusicFeedViewHolder_ViewBinding implements Unbinder {
  private MusicFeedViewHolder target;

  @UiThread
  public MusicFeedViewHolder_ViewBinding(MusicFeedViewHolder target, View source) {
    this.target = target;

    target.imvCover = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'imvCover'", CoverImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'tvTitle'", FontedTextView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'tvGroup'", FontedTextView.class);
    target.imbGenerate = Utils.findRequiredViewAsType(source, R.id.song_item_generate, "field 'imbGenerate'", ImageButton.class);
  }

  @Override
  @CallSuper public void unbind() {
    MusicFeedViewHolder target = this.target;
    // The target is cleared before the fields, so any unbind after the first throws here instead
    // of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvCover = null;
    target.tvTitle = null;
    target.tvGroup = null;
    target.imbGenerate = null;
  }
}
