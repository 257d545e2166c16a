/*
 * Wires a button row: a tap on its settings_button_layout view calls the holder's clickClearData,
 * through a listener that ignores rapid repeat taps. unbind removes the listener and both
 * references.
 */
package com.draralix.musicsense.settings.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class SettingsHolderButton_ViewBinding implements Unbinder {
  private SettingsHolderButton target;

  private View clearDataView;

  @UiThread
  public SettingsHolderButton_ViewBinding(final SettingsHolderButton target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.settings_button_layout, "method 'clickClearData'");
    clearDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    clearDataView.setOnClickListener(null);
    clearDataView = null;
  }
}
