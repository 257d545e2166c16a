/*
 * Binds NewsFollowingViewHolder's header, avatar, name texts and ripple view to the inflated row,
 * on top of SocialUserViewHolder_ViewBinding. It routes header clicks to selectUser and releases
 * all of these in unbind. The constructor must run on the UI thread.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.social.search.SocialUserViewHolder_ViewBinding;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class NewsFollowingViewHolder_ViewBinding extends SocialUserViewHolder_ViewBinding {
  private NewsFollowingViewHolder target;

  private View newsHeaderView;

  @UiThread
  public NewsFollowingViewHolder_ViewBinding(final NewsFollowingViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws when the id is missing or the view has another type, so a layout
    // mismatch fails when the holder is created.
    target.mNewsAvatarImage = Utils.findRequiredViewAsType(source, R.id.news_avatar_image, "field 'mNewsAvatarImage'", RoundedImageView.class);
    target.mNewsUserText = Utils.findRequiredViewAsType(source, R.id.news_user_name_text, "field 'mNewsUserText'", FontedTextView.class);
    target.mNewsUserAfterText = Utils.findRequiredViewAsType(source, R.id.news_user_after_name_text, "field 'mNewsUserAfterText'", FontedTextView.class);
    View view;
    // One header view serves as both the header field and the click source; it is also kept in
    // newsHeaderView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.news_header, "field 'header' and method 'selectUser'");
    target.header = view;
    newsHeaderView = view;
    // Debounced, so rapid repeat taps on the header start the user page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectUser();
      }
    });
    target.rippleView = Utils.findRequiredView(source, R.id.song_item_undercover, "field 'rippleView'");
  }

  @Override
  public void unbind() {
    NewsFollowingViewHolder target = this.target;
    // Unbinding twice throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsAvatarImage = null;
    target.mNewsUserText = null;
    target.mNewsUserAfterText = null;
    target.header = null;
    target.rippleView = null;

    // Clearing the listener drops the anonymous listener, which holds the holder through the
    // captured target.
    newsHeaderView.setOnClickListener(null);
    newsHeaderView = null;

    // The parent binding releases the inherited fields after this class has cleared its own.
    super.unbind();
  }
}
