/*
 * Connects LoginFragment's four view fields to the inflated layout and routes clicks on the
 * sign-in button and the forgot-password link. castView checks each view against its declared type
 * and throws if the layout holds a different class. unbind clears the fields and detaches both
 * listeners; a second call throws IllegalStateException.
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
import com.draralix.musicsense.views.withfont.FontedTextView;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Kept so unbind can detach the sign-in button's click listener.
   */
  private View view2131296310;

  /**
   * Kept so unbind can detach the forgot-password link's click listener.
   */
  private View view2131296306;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.auth_et_login, "field 'etLogin'", FontedEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.auth_et_password, "field 'etPassword'", FontedEditText.class);
    view = Utils.findRequiredView(source, R.id.auth_sign_up_button, "field 'btnSignUp' and method 'signIn'");
    target.btnSignUp = Utils.castView(view, R.id.auth_sign_up_button, "field 'btnSignUp'", FontedButton.class);
    view2131296310 = view;
    // Debounced, so a rapid double tap sends one sign-in request instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_have_an_account, "field 'tvForgetPassword' and method 'forgetPassword'");
    target.tvForgetPassword = Utils.castView(view, R.id.auth_have_an_account, "field 'tvForgetPassword'", FontedTextView.class);
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns a repeated unbind into an immediate IllegalStateException.
    this.target = null;

    target.etLogin = null;
    target.etPassword = null;
    target.btnSignUp = null;
    target.tvForgetPassword = null;

    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
  }
}
