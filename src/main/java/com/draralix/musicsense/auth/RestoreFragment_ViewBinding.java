/*
 * Connects a RestoreFragment to its inflated layout: the constructor finds the login field and the
 * restore button by id, stores them in the fragment's fields and sends button clicks to restore().
 * unbind undoes all of this, and only once.
 */
package com.draralix.musicsense.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedButton;
import com.draralix.musicsense.views.withfont.FontedEditText;

public class RestoreFragment_ViewBinding implements Unbinder {
  private RestoreFragment target;

  private View authSignUpButton;

  @UiThread
  public RestoreFragment_ViewBinding(final RestoreFragment target, View source) {
    this.target = target;

    View view;
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.auth_et_login, "field 'etLogin'", FontedEditText.class);
    // The button is fetched as a plain View so that one reference can be cast into the fragment's
    // field and also kept here to detach its listener in unbind.
    view = Utils.findRequiredView(source, R.id.auth_sign_up_button, "field 'btnRestore' and method 'restore'");
    target.btnRestore = Utils.castView(view, R.id.auth_sign_up_button, "field 'btnRestore'", FontedButton.class);
    authSignUpButton = view;
    // Clicks reach the fragment only through this listener, so restore() is driven by the button
    // whose id is auth_sign_up_button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the guard above.
    this.target = null;

    target.etLogin = null;
    target.btnRestore = null;

    authSignUpButton.setOnClickListener(null);
    authSignUpButton = null;
  }
}
