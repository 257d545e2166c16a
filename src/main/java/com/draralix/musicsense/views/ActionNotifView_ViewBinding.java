/*
 * Fills and clears the four view fields of ActionNotifView; Butter Knife's bind call in that view
 * uses this class to look the views up by id.
 */
package com.draralix.musicsense.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class ActionNotifView_ViewBinding implements Unbinder {
  private ActionNotifView target;

  @UiThread
  public ActionNotifView_ViewBinding(ActionNotifView target) {
    // Searches the target's own view tree for the ids.
    this(target, target);
  }

  @UiThread
  public ActionNotifView_ViewBinding(ActionNotifView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in its message.
    target.mFriendsAddText = Utils.findRequiredViewAsType(source, R.id.notif_friends_add_text, "field 'mFriendsAddText'", FontedTextView.class);
    target.mFriendsAdd = Utils.findRequiredViewAsType(source, R.id.notif_friends_add, "field 'mFriendsAdd'", LinearLayout.class);
    target.mLikeText = Utils.findRequiredViewAsType(source, R.id.notif_like_text, "field 'mLikeText'", FontedTextView.class);
    target.mLike = Utils.findRequiredViewAsType(source, R.id.notif_like, "field 'mLike'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionNotifView target = this.target;
    // Clearing target first makes a second unbind fail with this exception rather than repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFriendsAddText = null;
    target.mFriendsAdd = null;
    target.mLikeText = null;
    target.mLike = null;
  }
}
