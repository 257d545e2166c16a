/*
 * Wires a dialog to its layout: the constructor sets the dialog's recycler field and routes cancel
 * button clicks to clickCancel, keeping the button so that unbind can detach the listener and
 * clear both references.
 */
package com.draralix.musicsense.playlists.dialogChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class DialogChoosePlaylist_ViewBinding implements Unbinder {
  private DialogChoosePlaylist target;

  private View cancelButton;

  @UiThread
  public DialogChoosePlaylist_ViewBinding(final DialogChoosePlaylist target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.dialog_choose_recycler, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'clickCancel'");
    cancelButton = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // calls clickCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogChoosePlaylist target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Removing the listener drops its hold on the dialog, which it reaches through the captured
    // target.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
