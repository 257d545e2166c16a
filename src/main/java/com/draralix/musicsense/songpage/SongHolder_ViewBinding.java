/*
 * Wires SongHolder's views by id after the parent binding has wired QueueViewHolder's, and routes
 * taps on the big image to openSongFragment and taps on the like layout to socialLike through
 * debouncing listeners. The two clickable views are kept in fields only so that unbind can detach
 * their listeners. unbind may run once: it clears this class's fields and listeners and then lets
 * the parent clear its own, and a second call throws.
 */
package com.draralix.musicsense.songpage;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.queue.QueueViewHolder_ViewBinding;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SongHolder_ViewBinding extends QueueViewHolder_ViewBinding {
  private SongHolder target;

  private View view2131296728;

  private View view2131296525;

  @UiThread
  public SongHolder_ViewBinding(final SongHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.song_item_image_big, "field 'squareImageView' and method 'openSongFragment'");
    target.squareImageView = Utils.castView(view, R.id.song_item_image_big, "field 'squareImageView'", ImageView.class);
    view2131296728 = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so one burst of taps
    // opens the page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSongFragment();
      }
    });
    target.textLayout = Utils.findRequiredViewAsType(source, R.id.song_item_text_layout, "field 'textLayout'", LinearLayout.class);
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.item_like_image, "field 'mLikeImage'", ImageView.class);
    target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.item_like_count, "field 'mLikeCount'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.item_like_layout, "method 'socialLike'");
    view2131296525 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.socialLike();
      }
    });
  }

  @Override
  public void unbind() {
    SongHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that a second unbind hits the IllegalStateException above.
    this.target = null;

    target.squareImageView = null;
    target.textLayout = null;
    target.mLikeImage = null;
    target.mLikeCount = null;

    view2131296728.setOnClickListener(null);
    view2131296728 = null;
    view2131296525.setOnClickListener(null);
    view2131296525 = null;

    super.unbind();
  }
}
