/*
 * Puts the layout's TextureView into SurfaceFragment.surfaceView, which the fragment's
 * onCreateView uses to attach its listener, and sets the field back to null on unbind.
 */
package com.draralix.musicsense.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

/**
 * Butter Knife binding for SurfaceFragment; AuthMethodFragment_ViewBinding extends it.
 */
public class SurfaceFragment_ViewBinding implements Unbinder {
  private SurfaceFragment target;

  @UiThread
  public SurfaceFragment_ViewBinding(SurfaceFragment target, View source) {
    this.target = target;

    // A layout without auth_surface throws here, so surfaceView is never left null after binding.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.auth_surface, "field 'surfaceView'", TextureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SurfaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
  }
}
