/*
 * Looks up each of the six views in the inflated root by id, checked against the expected type,
 * and stores it in the matching field of AbstractFollowFragment. unbind sets those fields back to
 * null and drops the fragment, so one binding can be released only once.
 */
package com.draralix.musicsense.social.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class AbstractFollowFragment_ViewBinding implements Unbinder {
  private AbstractFollowFragment target;

  @UiThread
  public AbstractFollowFragment_ViewBinding(AbstractFollowFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error that names the field if the view is missing or has another
    // type.
    target.queueRecyclerView = Utils.findRequiredViewAsType(source, R.id.queue_recycler_view, "field 'queueRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipyRefreshLayout.class);
    target.recyclerLoadProgress = Utils.findRequiredViewAsType(source, R.id.recycler_load_progress, "field 'recyclerLoadProgress'", ProgressBar.class);
    target.mEmptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'mEmptyImage'", ImageView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", FontedTextView.class);
    target.mLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'mLayoutEmpty'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractFollowFragment target = this.target;
    // A second unbind throws here, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields are, so the binding no longer holds the
    // fragment.
    this.target = null;

    target.queueRecyclerView = null;
    target.mRefreshLayout = null;
    target.recyclerLoadProgress = null;
    target.mEmptyImage = null;
    target.mEmptyText = null;
    target.mLayoutEmpty = null;
  }
}
