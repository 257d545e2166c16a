/*
 * Binds MoreViewHolder's three annotated view fields from source by id, and unbind clears them.
 * Utils.findRequiredViewAsType throws when a view is missing or of another type.
 */
package com.draralix.musicsense.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class MoreViewHolder_ViewBinding implements Unbinder {
  private MoreViewHolder target;

  @UiThread
  public MoreViewHolder_ViewBinding(MoreViewHolder target, View source) {
    // Kept so unbind can clear the same holder's fields.
    this.target = target;

    target.searchMoreImage = Utils.findRequiredViewAsType(source, R.id.search_more_image, "field 'searchMoreImage'", ImageView.class);
    target.searchMoreName = Utils.findRequiredViewAsType(source, R.id.search_more_name, "field 'searchMoreName'", FontedTextView.class);
    target.searchMoreItem = Utils.findRequiredViewAsType(source, R.id.search_more_item, "field 'searchMoreItem'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target and nulls the field first, so a second unbind finds null and throws
    // IllegalStateException instead of clearing twice.
    MoreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchMoreImage = null;
    target.searchMoreName = null;
    target.searchMoreItem = null;
  }
}
