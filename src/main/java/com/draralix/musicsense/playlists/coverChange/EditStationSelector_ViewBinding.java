/*
 * Fills the selector's library, photo and root views and its recycler from the dialog layout, and
 * routes each tap through a debouncing listener to onLibraryClick, onPhotoClick or onRootClick.
 * unbind clears the fields and the listeners exactly once.
 */
package com.draralix.musicsense.playlists.coverChange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class EditStationSelector_ViewBinding implements Unbinder {
  private EditStationSelector target;

  /**
   * These three views are held only so unbind can detach their listeners.
   */
  private View view2131296409;

  private View view2131296410;

  private View view2131296408;

  @UiThread
  public EditStationSelector_ViewBinding(final EditStationSelector target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id, so all four views must exist in the dialog
    // layout.
    view = Utils.findRequiredView(source, R.id.edit_station_text_library, "field 'mLibraryButton' and method 'onLibraryClick'");
    target.mLibraryButton = view;
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLibraryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_station_text_photo, "field 'mPhotoButton' and method 'onPhotoClick'");
    target.mPhotoButton = view;
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_station_selector_root, "field 'mRoot' and method 'onRootClick'");
    target.mRoot = view;
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClick();
      }
    });
    // The recycler gets a field but no handler here; its tiles handle their own taps.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.edit_station_image_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditStationSelector target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLibraryButton = null;
    target.mPhotoButton = null;
    target.mRoot = null;
    target.mRecyclerView = null;

    // Detaching the listeners stops taps from calling into a fragment whose fields were just
    // cleared.
    view2131296409.setOnClickListener(null);
    view2131296409 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
  }
}
