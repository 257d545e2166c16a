/*
 * Connects a radio row's views to SettingsHolderRadio: it sets mText and mRadioButton and fails if
 * either id is absent or has the wrong type. Taps on the button go to clickButton and taps on the
 * row layout to clickLayout, through listeners that ignore rapid repeats. unbind reverses all of
 * this and may be called only once.
 */
package com.draralix.musicsense.settings.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SettingsHolderRadio_ViewBinding implements Unbinder {
  private SettingsHolderRadio target;

  private View radioButtonView;

  private View radioLayoutView;

  @UiThread
  public SettingsHolderRadio_ViewBinding(final SettingsHolderRadio target, View source) {
    this.target = target;

    View view;
    target.mText = Utils.findRequiredViewAsType(source, R.id.settings_text, "field 'mText'", FontedTextView.class);
    view = Utils.findRequiredView(source, R.id.settings_radio_button, "field 'mRadioButton' and method 'clickButton'");
    // The same view serves as the mRadioButton field and as the clickButton source, so it is
    // looked up once and then cast.
    target.mRadioButton = Utils.castView(view, R.id.settings_radio_button, "field 'mRadioButton'", RadioButton.class);
    radioButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_radio_layout, "method 'clickLayout'");
    radioLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is nulled; a second
    // call throws.
    SettingsHolderRadio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mRadioButton = null;

    radioButtonView.setOnClickListener(null);
    radioButtonView = null;
    radioLayoutView.setOnClickListener(null);
    radioLayoutView = null;
  }
}
