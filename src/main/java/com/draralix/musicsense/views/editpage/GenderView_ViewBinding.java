/*
 * ButterKnife binding for GenderView: it fills the three segment fields by id from a source view
 * and nulls them again on unbind.
 */
package com.draralix.musicsense.views.editpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class GenderView_ViewBinding implements Unbinder {
  private GenderView target;

  @UiThread
  public GenderView_ViewBinding(GenderView target) {
    // The view itself serves as both the target and the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public GenderView_ViewBinding(GenderView target, View source) {
    this.target = target;

    // A missing id or a view of another type makes findRequiredViewAsType throw; the quoted field
    // name is used in that error.
    target.editGenderNotSet = Utils.findRequiredViewAsType(source, R.id.edit_gender_not_set, "field 'editGenderNotSet'", FontedTextView.class);
    target.editGenderMale = Utils.findRequiredViewAsType(source, R.id.edit_gender_male, "field 'editGenderMale'", FontedTextView.class);
    target.editGenderFemale = Utils.findRequiredViewAsType(source, R.id.edit_gender_female, "field 'editGenderFemale'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenderView target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editGenderNotSet = null;
    target.editGenderMale = null;
    target.editGenderFemale = null;
  }
}
