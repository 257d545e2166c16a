/*
 * Connects DropDownFragment's historyRecyclerView, progressBar and relativeLayout to the views
 * with matching ids under a given root, and clears them again on unbind.
 * DropDownFragment.onCreateView gets it from ButterKnife.bind and keeps it as its Unbinder.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class DropDownFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is null once unbind has run, which marks the binding as spent.
   */
  private DropDownFragment target;

  @UiThread
  public DropDownFragment_ViewBinding(DropDownFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type, so a
    // layout without these ids fails here.
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'historyRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.history_recycler_load_progress, "field 'progressBar'", ProgressBar.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.history_bg_view, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DropDownFragment target = this.target;
    // Unbinding twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyRecyclerView = null;
    target.progressBar = null;
    target.relativeLayout = null;
  }
}
