/*
 * Connects SignUpFragment's annotated view fields and click handlers to the views of its inflated
 * layout. The constructor looks up each view by id and fails with the quoted field description if
 * a view is missing or has the wrong type. It also installs debouncing click listeners that call
 * signUp and haveAnAccount. unbind reverses this: it clears the fragment's view fields and
 * detaches both click listeners, and it may be called only once per binding.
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

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  /**
   * Keeps the sign-up button so that unbind can detach its click listener.
   */
  private View view2131296310;

  /**
   * Keeps the have-an-account text view so that unbind can detach its click listener.
   */
  private View view2131296306;

  @UiThread
  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    // Reused for both clickable views: each is looked up once, cast into its field, stored for
    // unbind and given a listener.
    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.auth_et_name, "field 'etName'", FontedEditText.class);
    target.etLogin = Utils.findRequiredViewAsType(source, R.id.auth_et_login, "field 'etLogin'", FontedEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.auth_et_password, "field 'etPassword'", FontedEditText.class);
    view = Utils.findRequiredView(source, R.id.auth_sign_up_button, "field 'btnSignUp' and method 'signUp'");
    target.btnSignUp = Utils.castView(view, R.id.auth_sign_up_button, "field 'btnSignUp'", FontedButton.class);
    view2131296310 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // submit the form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_have_an_account, "field 'tvHaveAccount' and method 'haveAnAccount'");
    target.tvHaveAccount = Utils.castView(view, R.id.auth_have_an_account, "field 'tvHaveAccount'", FontedTextView.class);
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.haveAnAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpFragment target = this.target;
    // A second unbind throws rather than silently succeeding, because the first call sets target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etLogin = null;
    target.etPassword = null;
    target.btnSignUp = null;
    target.tvHaveAccount = null;

    // Removing the listeners drops the views' references to the anonymous listener classes, which
    // hold target.
    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
  }
}
