/*
 * Connects FeedHistoryHolder's three text views to the views with matching ids under a given root
 * and clears them on unbind. unbind works only once: the target reference is dropped first, so a
 * second call throws IllegalStateException.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class FeedHistoryHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; it is null after unbind.
   */
  private FeedHistoryHolder target;

  @UiThread
  public FeedHistoryHolder_ViewBinding(FeedHistoryHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a FontedTextView.
    target.historyDate = Utils.findRequiredViewAsType(source, R.id.history_date, "field 'historyDate'", FontedTextView.class);
    target.historyQuery = Utils.findRequiredViewAsType(source, R.id.history_query, "field 'historyQuery'", FontedTextView.class);
    target.historyTime = Utils.findRequiredViewAsType(source, R.id.history_time, "field 'historyTime'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedHistoryHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyDate = null;
    target.historyQuery = null;
    target.historyTime = null;
  }
}
