/*
 * Binds the fragment's name field, description field and next button from its inflated view, and
 * routes taps on the button to goNextPage. unbind() nulls those three fields and removes the click
 * listener, and it may run only once.
 */
package com.draralix.musicsense.playlists.description;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedEditText;

public class PlaylistDescriptionFragment_ViewBinding implements Unbinder {
  private PlaylistDescriptionFragment target;

  /**
   * Kept so that unbind() can remove the listener from this same button.
   */
  private View view2131296345;

  @UiThread
  public PlaylistDescriptionFragment_ViewBinding(final PlaylistDescriptionFragment target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the id is missing or has another type; the quoted text names the
    // field in that error.
    target.descNameEdit = Utils.findRequiredViewAsType(source, R.id.desc_name_edit, "field 'descNameEdit'", FontedEditText.class);
    target.descDescription = Utils.findRequiredViewAsType(source, R.id.desc_description, "field 'descDescription'", FontedEditText.class);
    view = Utils.findRequiredView(source, R.id.choose_layout_next_btn, "field 'chooseLayoutNextBtn' and method 'goNextPage'");
    target.chooseLayoutNextBtn = Utils.castView(view, R.id.choose_layout_next_btn, "field 'chooseLayoutNextBtn'", LinearLayout.class);
    view2131296345 = view;
    // A debouncing listener ignores repeated taps delivered in the same frame, so a double tap
    // calls goNextPage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNextPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistDescriptionFragment target = this.target;
    // A second call throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.descNameEdit = null;
    target.descDescription = null;
    target.chooseLayoutNextBtn = null;

    view2131296345.setOnClickListener(null);
    view2131296345 = null;

    this.target = null;
  }
}
