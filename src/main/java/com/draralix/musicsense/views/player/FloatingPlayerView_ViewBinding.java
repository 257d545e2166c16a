/*
 * ButterKnife binding for FloatingPlayerView: it looks up seven child views by id in a source view
 * and assigns them to the target's package-visible fields. unbind nulls all seven, and a view that
 * calls bind in its init gets them during construction.
 */
package com.draralix.musicsense.views.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class FloatingPlayerView_ViewBinding implements Unbinder {
  private FloatingPlayerView target;

  @UiThread
  public FloatingPlayerView_ViewBinding(FloatingPlayerView target) {
    // The view itself serves as both the target and the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public FloatingPlayerView_ViewBinding(FloatingPlayerView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message, so a layout change fails at bind time instead of on first use.
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'mPlay'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'mTitle'", FontedTextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'mSubtitle'", FontedTextView.class);
    // The layout's more view must be a RotateImageButton; animateView depends on its
    // setRotateAngle.
    target.mMore = Utils.findRequiredViewAsType(source, R.id.song_item_more, "field 'mMore'", RotateImageButton.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.song_text_layout, "field 'mLayout'", LinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.mini_player_progress, "field 'mProgress'", ProgressBar.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatingPlayerView target = this.target;
    // The target is cleared on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the view's bound fields are null, and any later call that touches them will fail.
    target.mPlay = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mMore = null;
    target.mLayout = null;
    target.mProgress = null;
    target.mFrameLayout = null;
  }
}
