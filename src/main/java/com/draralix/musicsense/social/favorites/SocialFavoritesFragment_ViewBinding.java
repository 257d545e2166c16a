/*
 * Fills three view fields of the favorites fragment from its root view: the list, the
 * pull-to-refresh layout and a progress bar. Unbind clears all three and throws on a second call.
 */
package com.draralix.musicsense.social.favorites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;

public class SocialFavoritesFragment_ViewBinding implements Unbinder {
  private SocialFavoritesFragment target;

  @UiThread
  public SocialFavoritesFragment_ViewBinding(SocialFavoritesFragment target, View source) {
    this.target = target;

    // The id is queue_recycler_view, so the favorites layout must use that id for its list.
    target.mRecyclerList = Utils.findRequiredViewAsType(source, R.id.queue_recycler_view, "field 'mRecyclerList'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipyRefreshLayout.class);
    // Each lookup throws if its id is absent or the view has another type, so all three views must
    // be in the layout.
    target.mRecyclerLoadProgress = Utils.findRequiredViewAsType(source, R.id.recycler_load_progress, "field 'mRecyclerLoadProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialFavoritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerList = null;
    target.mRefreshLayout = null;
    target.mRecyclerLoadProgress = null;
  }
}
