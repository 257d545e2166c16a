/*
 * Connects EditProfileActivity's annotated fields and click handlers to views in the inflated
 * layout, and undoes that in unbind. The constructor looks up each required view by id and type.
 * It then wires the log-out and change-image views to logout and changeCoverClick.
 */
package com.draralix.musicsense.editprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedButton;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  private View viewButtonLogOut;

  private View viewEditPageChangeImage;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type; the message names the field.
    target.mEditPageImage = Utils.findRequiredViewAsType(source, R.id.edit_page_image, "field 'mEditPageImage'", RoundedImageView.class);
    target.mEditPageNameEt = Utils.findRequiredViewAsType(source, R.id.edit_page_name_et, "field 'mEditPageNameEt'", EditText.class);
    target.mEditPageLocationEt = Utils.findRequiredViewAsType(source, R.id.edit_page_location_et, "field 'mEditPageLocationEt'", EditText.class);
    View view;
    // The log-out view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.button_log_out, "field 'mLogOutButton' and method 'logout'");
    target.mLogOutButton = Utils.castView(view, R.id.button_log_out, "field 'mLogOutButton'", FontedButton.class);
    viewButtonLogOut = view;
    // DebouncingOnClickListener filters out rapid repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    // The change-image view has a click handler but no field.
    view = Utils.findRequiredView(source, R.id.edit_page_change_image, "method 'changeCoverClick'");
    viewEditPageChangeImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCoverClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // The target is nulled first, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditPageImage = null;
    target.mEditPageNameEt = null;
    target.mEditPageLocationEt = null;
    target.mLogOutButton = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // captured target.
    viewButtonLogOut.setOnClickListener(null);
    viewButtonLogOut = null;
    viewEditPageChangeImage.setOnClickListener(null);
    viewEditPageChangeImage = null;
  }
}
