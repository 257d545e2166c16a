/*
 * Connects a ChooseElementsFragment to its layout. It fills the recycler, next button and progress
 * bar fields and sends clicks on the next button to chooseNext through a debouncing listener.
 * unbind nulls those fields and removes the listener, and it may run only once; the fragment calls
 * it from onDestroyView.
 */
package com.draralix.musicsense.playlists.chooseSongs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class ChooseElementsFragment_ViewBinding implements Unbinder {
  private ChooseElementsFragment target;

  private View chooseNextView;

  @UiThread
  public ChooseElementsFragment_ViewBinding(final ChooseElementsFragment target, View source) {
    this.target = target;

    View view;
    target.mChooseRecycler = Utils.findRequiredViewAsType(source, R.id.choose_recycler, "field 'mChooseRecycler'", RecyclerView.class);
    // One lookup serves both the field and the click handler. The message names both, so a missing
    // id reports every use of it.
    view = Utils.findRequiredView(source, R.id.choose_view_recycler_next, "field 'mChooseRecyclerNext' and method 'chooseNext'");
    // castView throws if the view is not a FontedTextView, and the message names the field.
    target.mChooseRecyclerNext = Utils.castView(view, R.id.choose_view_recycler_next, "field 'mChooseRecyclerNext'", FontedTextView.class);
    chooseNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseNext();
      }
    });
    // Throws if the layout has no ProgressBar with this id.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.playlist_add_progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseElementsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChooseRecycler = null;
    target.mChooseRecyclerNext = null;
    target.mProgress = null;

    // After this, a click on the button no longer reaches the fragment.
    chooseNextView.setOnClickListener(null);
    chooseNextView = null;
  }
}
