/*
 * Looks up the user row's views in the holder's item view and stores them in its fields, then sets
 * all six fields back to null in unbind.
 */
package com.draralix.musicsense.social.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SocialUserViewHolder_ViewBinding implements Unbinder {
  private SocialUserViewHolder target;

  @UiThread
  public SocialUserViewHolder_ViewBinding(SocialUserViewHolder target, View source) {
    this.target = target;

    // These four views are required. findRequiredViewAsType throws if an id is missing or has
    // another type, so every row layout the adapters inflate must contain them.
    target.userItemImage = Utils.findRequiredViewAsType(source, R.id.user_item_image, "field 'userItemImage'", RoundedImageView.class);
    target.userItemTitle = Utils.findRequiredViewAsType(source, R.id.user_item_title, "field 'userItemTitle'", FontedTextView.class);
    target.userItemSubtitle = Utils.findRequiredViewAsType(source, R.id.user_item_subtitle, "field 'userItemSubtitle'", FontedTextView.class);
    target.userFollowBtn = Utils.findRequiredViewAsType(source, R.id.social_search_follow_btn, "field 'userFollowBtn'", ImageButton.class);
    // card_view and song_item_root are optional and stay null when the layout lacks them, matching
    // their @Nullable fields. The holder's constructor checks mCardView before choosing where the
    // ripple goes.
    target.mCardView = source.findViewById(R.id.card_view);
    target.root = source.findViewById(R.id.song_item_root);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialUserViewHolder target = this.target;
    // A second unbind call throws IllegalStateException, because the target was already set to
    // null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userItemImage = null;
    target.userItemTitle = null;
    target.userItemSubtitle = null;
    target.userFollowBtn = null;
    target.mCardView = null;
    target.root = null;
  }
}
