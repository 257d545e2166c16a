/*
 * Connects a JoinedMusicSenseHolder to its row view. The constructor finds the four required
 * views, stores them in the holder's fields and makes a click on the row root call gotoUserPage.
 * unbind clears those fields and the root's listener; it leaves alone the follow button's
 * listener, which attachData sets.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class JoinedMusicSenseHolder_ViewBinding implements Unbinder {
  private JoinedMusicSenseHolder target;

  /**
   * Keeps the row root so unbind can detach its click listener.
   */
  private View view2131296734;

  @UiThread
  public JoinedMusicSenseHolder_ViewBinding(final JoinedMusicSenseHolder target, View source) {
    this.target = target;

    View view;
    target.mNewsAvatarImage = Utils.findRequiredViewAsType(source, R.id.user_item_image, "field 'mNewsAvatarImage'", RoundedImageView.class);
    target.mNewsUserNameText = Utils.findRequiredViewAsType(source, R.id.user_item_title, "field 'mNewsUserNameText'", FontedTextView.class);
    target.mNewsAfterText = Utils.findRequiredViewAsType(source, R.id.user_item_subtitle, "field 'mNewsAfterText'", FontedTextView.class);
    target.userFollowBtn = Utils.findRequiredViewAsType(source, R.id.social_search_follow_btn, "field 'userFollowBtn'", ImageButton.class);
    // Only the method is bound for the root, so no field of the holder points at this view.
    view = Utils.findRequiredView(source, R.id.song_item_root, "method 'gotoUserPage'");
    view2131296734 = view;
    // The debouncing listener ignores a rapid second tap, so a double tap opens the user page
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoUserPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinedMusicSenseHolder target = this.target;
    // Calling unbind twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsAvatarImage = null;
    target.mNewsUserNameText = null;
    target.mNewsAfterText = null;
    target.userFollowBtn = null;

    view2131296734.setOnClickListener(null);
    view2131296734 = null;
  }
}
