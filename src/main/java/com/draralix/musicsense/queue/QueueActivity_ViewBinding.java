/*
 * Connects the queue fragment's recycler list, refresh layout and floating button to an inflated
 * view. A missing id fails at once with the field's name, and button clicks are routed to
 * clickFab. unbind clears those fields and the listener, and a second call throws.
 */
package com.draralix.musicsense.queue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;

public class QueueActivity_ViewBinding implements Unbinder {
  private QueueActivity target;

  private View queueFabView;

  @UiThread
  public QueueActivity_ViewBinding(final QueueActivity target, View source) {
    this.target = target;

    target.mRecyclerList = Utils.findRequiredViewAsType(source, R.id.queue_recycler_view, "field 'mRecyclerList'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipyRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.queue_fab, "field 'floatingButton' and method 'clickFab'");
    target.floatingButton = Utils.castView(view, R.id.queue_fab, "field 'floatingButton'", FloatingActionButton.class);
    queueFabView = view;
    // DebouncingOnClickListener drops a click that comes too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFab();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind throws instead of running
    // again.
    this.target = null;

    target.mRecyclerList = null;
    target.mRefreshLayout = null;
    target.floatingButton = null;

    queueFabView.setOnClickListener(null);
    queueFabView = null;
  }
}
