/*
 * Connects AuthMethodFragment's view fields to the inflated layout and routes email-button clicks
 * to doLoginWithEmail. The superclass binding is run first through super. Each lookup throws if
 * its id is missing from the layout. unbind reverses this, and a second call throws
 * IllegalStateException.
 */
package com.draralix.musicsense.auth;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class AuthMethodFragment_ViewBinding extends SurfaceFragment_ViewBinding {
  private AuthMethodFragment target;

  /**
   * Keeps the email button so unbind can detach its listener after the fragment's fields are
   * cleared.
   */
  private View view2131296307;

  @UiThread
  public AuthMethodFragment_ViewBinding(final AuthMethodFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.auth_login_w_email, "field 'loginWithEmailBtn' and method 'doLoginWithEmail'");
    target.loginWithEmailBtn = view;
    view2131296307 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps triggers
    // doLoginWithEmail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLoginWithEmail();
      }
    });
    // Only the field is set for the Facebook button; the fragment attaches its click listener
    // itself.
    target.loginWithFacebookBtn = Utils.findRequiredViewAsType(source, R.id.auth_login_w_facebook, "field 'loginWithFacebookBtn'", RelativeLayout.class);
    target.mButtonContainer = Utils.findRequiredView(source, R.id.button_layout, "field 'mButtonContainer'");
    target.mLogo = Utils.findRequiredView(source, R.id.auth_logo, "field 'mLogo'");
  }

  @Override
  public void unbind() {
    AuthMethodFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast.
    this.target = null;

    target.loginWithEmailBtn = null;
    target.loginWithFacebookBtn = null;
    target.mButtonContainer = null;
    target.mLogo = null;

    view2131296307.setOnClickListener(null);
    view2131296307 = null;

    super.unbind();
  }
}
