/*
 * Wires a RestoreFragment to its inflated layout. inject looks up the login field and the restore
 * button by id, assigns them to the target, and routes debounced button clicks to restore(). reset
 * clears both references.
 */
package com.draralix.musicsense.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.draralix.musicsense.R;

public class RestoreFragment$$ViewInjector<T extends com.draralix.musicsense.auth.RestoreFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.auth_et_login, "field 'etLogin'");
    target.etLogin = finder.castView(view, R.id.auth_et_login, "field 'etLogin'");
    // The description names both the field and the click method, so a lookup failure reports
    // everything bound to this id.
    view = finder.findRequiredView(source, R.id.auth_sign_up_button, "field 'btnRestore' and method 'restore'");
    target.btnRestore = finder.castView(view, R.id.auth_sign_up_button, "field 'btnRestore'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.restore();
        }
      });
  }

  @Override public void reset(T target) {
    target.etLogin = null;
    target.btnRestore = null;
  }
}
