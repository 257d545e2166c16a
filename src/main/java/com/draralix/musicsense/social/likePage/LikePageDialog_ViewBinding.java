/*
 * Connects a LikePageDialog to its inflated layout. The constructor finds each required view by
 * id, stores it in the dialog's fields and wires the close button to closeDialog; unbind undoes
 * all of it. The dialog calls unbind from onDestroyView, and after that its view fields are null.
 */
package com.draralix.musicsense.social.likePage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class LikePageDialog_ViewBinding implements Unbinder {
  private LikePageDialog target;

  /**
   * Holds the close button so unbind can remove its click listener.
   */
  private View view2131296780;

  @UiThread
  public LikePageDialog_ViewBinding(final LikePageDialog target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if an id is missing or has the wrong view type, so the layout
    // must keep these ids.
    target.usersList = Utils.findRequiredViewAsType(source, R.id.like_page_list, "field 'usersList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_close_btn, "field 'toolbarCloseBtn' and method 'closeDialog'");
    target.toolbarCloseBtn = Utils.castView(view, R.id.toolbar_close_btn, "field 'toolbarCloseBtn'", ImageButton.class);
    view2131296780 = view;
    // The debouncing listener ignores a rapid second click, so a double tap calls closeDialog
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", FontedTextView.class);
    target.toolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubtitle'", FontedTextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.recycler_load_progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikePageDialog target = this.target;
    // A second unbind is an error; the target is cleared on the first call so this check catches
    // it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usersList = null;
    target.toolbarCloseBtn = null;
    target.toolbarTitle = null;
    target.toolbarSubtitle = null;
    target.mProgress = null;

    view2131296780.setOnClickListener(null);
    view2131296780 = null;
  }
}
