/*
 * Connects PlayingFromView's two image fields to views in its inflated layout, and unbind clears
 * them again.
 */
package com.draralix.musicsense.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;

public class PlayingFromView_ViewBinding implements Unbinder {
    private PlayingFromView target;

    @UiThread
    public PlayingFromView_ViewBinding(PlayingFromView target) {
        // The view itself is searched, because initView inflates the layout into it.
        this(target, target);
    }

    @UiThread
    public PlayingFromView_ViewBinding(PlayingFromView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.fromImage = Utils.findRequiredViewAsType(source, R.id.from_image, "field 'fromImage'", RoundedImageView.class);
        target.mFromImageHome = Utils.findRequiredViewAsType(source, R.id.from_image_home, "field 'mFromImageHome'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayingFromView target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fromImage = null;
        target.mFromImageHome = null;
    }
}
