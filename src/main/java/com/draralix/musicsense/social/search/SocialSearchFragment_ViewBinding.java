/*
 * Finds the search fragment's list and progress bar in its root view and stores them in its
 * fields, then sets those fields back to null in unbind.
 */
package com.draralix.musicsense.social.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class SocialSearchFragment_ViewBinding implements Unbinder {
  private SocialSearchFragment target;

  @UiThread
  public SocialSearchFragment_ViewBinding(SocialSearchFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type, so
    // both views must be in fragment_users_search.
    target.queueRecyclerView = Utils.findRequiredViewAsType(source, R.id.queue_recycler_view, "field 'queueRecyclerView'", RecyclerView.class);
    target.recyclerLoadProgress = Utils.findRequiredViewAsType(source, R.id.recycler_load_progress, "field 'recyclerLoadProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialSearchFragment target = this.target;
    // A second unbind call throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.queueRecyclerView = null;
    target.recyclerLoadProgress = null;
  }
}
