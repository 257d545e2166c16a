/*
 * Binds views from an inflated layout to fields of UserNewActivity and wires the follow and helper
 * click handlers, using ButterKnife's Unbinder contract. The constructor looks up each required
 * id, and unbind clears every bound field and both listeners.
 */
package com.draralix.musicsense.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.tabstrip.PagerSlidingTabStrip;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class UserNewActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private UserNewActivity target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View followButtonView;
  private View helperClickView;

  @UiThread
  public UserNewActivity_ViewBinding(UserNewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has the
    // wrong type. The quoted text names the field in that message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.social_avatar, "field 'avatar'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.social_title, "field 'title'", FontedTextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.social_subtitle, "field 'subtitle'", FontedTextView.class);
    target.pagerSlidingTabStrip = Utils.findRequiredViewAsType(source, R.id.materialviewpager_pagerTitleStrip, "field 'pagerSlidingTabStrip'", PagerSlidingTabStrip.class);
    View view = Utils.findRequiredView(source, R.id.social_follow_button, "field 'mFollowButton' and method 'follow'");
    target.mFollowButton = Utils.castView(view, R.id.social_follow_button, "field 'mFollowButton'", ImageButton.class);
    followButtonView = view;
    // A debouncing listener ignores further clicks until its re-enable post runs, so a fast double
    // tap calls follow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    // The same local variable is reused for the helper view, which fills a field and also gets a
    // click method.
    view = Utils.findRequiredView(source, R.id.user_add_friends_helper, "field 'mHelperView' and method 'clickHelperButton'");
    target.mHelperView = view;
    helperClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelperButton();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mTopImage = Utils.findRequiredView(source, R.id.headerView, "field 'mTopImage'");
    target.nawButton = Utils.findRequiredViewAsType(source, R.id.user_naw_drawer, "field 'nawButton'", ImageButton.class);
    target.mNawClick = Utils.findRequiredView(source, R.id.user_naw_click_helper_view, "field 'mNawClick'");
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.social_title_layout, "field 'mTitleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserNewActivity target = this.target;
    // A second call to unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.title = null;
    target.subtitle = null;
    target.pagerSlidingTabStrip = null;
    target.mFollowButton = null;
    target.mHelperView = null;
    target.viewPager = null;
    target.mHeader = null;
    target.mTopImage = null;
    target.nawButton = null;
    target.mNawClick = null;
    target.mTitleLayout = null;

    // Both listeners capture target, so removing them keeps the views from holding the activity
    // after unbind.
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    helperClickView.setOnClickListener(null);
    helperClickView = null;
  }
}
