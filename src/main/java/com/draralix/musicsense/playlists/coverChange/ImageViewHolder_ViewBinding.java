/*
 * Fills ImageViewHolder's image and progress views from the item view and routes image taps
 * through a debouncing listener to onImageClick. unbind clears both exactly once.
 */
package com.draralix.musicsense.playlists.coverChange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.dilatingdots.DilatingDotsProgressBar;

public class ImageViewHolder_ViewBinding implements Unbinder {
  private ImageViewHolder target;

  /**
   * Held so unbind can detach the image's click listener.
   */
  private View view2131296407;

  @UiThread
  public ImageViewHolder_ViewBinding(final ImageViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the handler. castView throws if the view is not an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.edit_station_selector_image_item, "field 'mImageView' and method 'onImageClick'");
    target.mImageView = Utils.castView(view, R.id.edit_station_selector_image_item, "field 'mImageView'", ImageView.class);
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.holder_dot_progress, "field 'mProgress'", DilatingDotsProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewHolder target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mProgress = null;

    // Detaching the listener stops taps from reaching a holder whose views are now null.
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
  }
}
