/*
 * ButterKnife binding for PlayingFromHolder: the constructor assigns three required views from the
 * source view and fails if any is missing or of the wrong type. unbind sets those fields to null
 * and rejects a second call.
 */
package com.draralix.musicsense.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;

public class PlayingFromHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is what marks the bindings as cleared.
   */
  private PlayingFromHolder target;

  @UiThread
  public PlayingFromHolder_ViewBinding(PlayingFromHolder target, View source) {
    this.target = target;

    target.mFromImage = Utils.findRequiredViewAsType(source, R.id.from_image, "field 'mFromImage'", RoundedImageView.class);
    target.mFromLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout2, "field 'mFromLayout'", FrameLayout.class);
    target.mMainView = Utils.findRequiredViewAsType(source, R.id.view_playing_from, "field 'mMainView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayingFromHolder target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFromImage = null;
    target.mFromLayout = null;
    target.mMainView = null;
  }
}
