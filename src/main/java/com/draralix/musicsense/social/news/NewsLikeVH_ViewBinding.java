/*
 * Connects NewsLikeVH's fields to the views of its row and routes clicks on the row root to
 * clickRoot; unbind reverses this. ButterKnife.bind in NewsLikeVH's constructor creates it, and it
 * must be built on the UI thread.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class NewsLikeVH_ViewBinding implements Unbinder {
  private NewsLikeVH target;

  private View songItemRootView;

  @UiThread
  public NewsLikeVH_ViewBinding(final NewsLikeVH target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent from the layout or the view has another
    // type, so a mismatch fails as the holder is created.
    target.userItemImage = Utils.findRequiredViewAsType(source, R.id.user_item_image, "field 'userItemImage'", RoundedImageView.class);
    target.userItemTitle = Utils.findRequiredViewAsType(source, R.id.user_item_title, "field 'userItemTitle'", FontedTextView.class);
    target.userItemSubtitle = Utils.findRequiredViewAsType(source, R.id.user_item_subtitle, "field 'userItemSubtitle'", FontedTextView.class);
    target.actionLikeImage = Utils.findRequiredViewAsType(source, R.id.action_like_image, "field 'actionLikeImage'", ImageView.class);
    View view;
    // The root is fetched once as a plain View. castView gives the RelativeLayout field from it,
    // and the same view is kept as the click source for unbind.
    view = Utils.findRequiredView(source, R.id.song_item_root, "field 'songItemRoot' and method 'clickRoot'");
    target.songItemRoot = Utils.castView(view, R.id.song_item_root, "field 'songItemRoot'", RelativeLayout.class);
    songItemRootView = view;
    // Debounced, so rapid repeat taps on the row open the user page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRoot();
      }
    });
  }

  /**
   * Subclasses that override this must call it. A second call throws. Only the root's click
   * listener is detached here, so the listener that NewsLikeVH sets on actionLikeImage stays until
   * a later bind replaces it.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewsLikeVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userItemImage = null;
    target.userItemTitle = null;
    target.userItemSubtitle = null;
    target.actionLikeImage = null;
    target.songItemRoot = null;

    // Removing the listener drops the anonymous listener, which holds the holder through the
    // captured target.
    songItemRootView.setOnClickListener(null);
    songItemRootView = null;
  }
}
