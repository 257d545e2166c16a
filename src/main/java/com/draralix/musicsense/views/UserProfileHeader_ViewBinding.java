/*
 * Connects UserProfileHeader's five bound fields to views found by id, and unbind sets them all
 * back to null. The header's onEvent checks mTitle for null to tell whether this binding has run
 * yet.
 */
package com.draralix.musicsense.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class UserProfileHeader_ViewBinding implements Unbinder {
    private UserProfileHeader target;

    @UiThread
    public UserProfileHeader_ViewBinding(UserProfileHeader target) {
        // Searches the header itself, because initProfile inflates the layout into it.
        this(target, target);
    }

    @UiThread
    public UserProfileHeader_ViewBinding(UserProfileHeader target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view has another type, so the layout must
        // contain all five views; the quoted text names the field in the error.
        target.mailTextView = Utils.findRequiredViewAsType(source, R.id.navigation_title_mail, "field 'mailTextView'", FontedTextView.class);
        target.mUserPhoto = Utils.findRequiredViewAsType(source, R.id.navigation_title_user_photo, "field 'mUserPhoto'", RoundedImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.navigation_title_user_name, "field 'mTitle'", FontedTextView.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.navigation_background, "field 'mLayout'", RelativeLayout.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'mImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserProfileHeader target = this.target;
        // Unbind works once, and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mailTextView = null;
        target.mUserPhoto = null;
        target.mTitle = null;
        target.mLayout = null;
        target.mImage = null;
    }
}
