/*
 * Sets the two ButterKnife fields of a RecyclerViewFragment from a view tree and clears them again
 * on unbind.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class RecyclerViewFragment_ViewBinding implements Unbinder {
  private RecyclerViewFragment target;

  @UiThread
  public RecyclerViewFragment_ViewBinding(RecyclerViewFragment target, View source) {
    this.target = target;

    // The required lookup fails if layout_empty is missing, while the optional lookup leaves
    // mEmptyImage null when empty_news_image is absent.
    target.mLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'mLayoutEmpty'", RelativeLayout.class);
    target.mEmptyImage = Utils.findOptionalViewAsType(source, R.id.empty_news_image, "field 'mEmptyImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerViewFragment target = this.target;
    // Unbinding works once; because target is nulled, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutEmpty = null;
    target.mEmptyImage = null;
  }
}
