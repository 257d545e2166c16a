/*
 * Connects NewsFavoritesPlaylistVH's annotated fields and click methods to the views inside one
 * row, and undoes that connection. ButterKnife.bind in the holder's constructor creates it. The
 * constructor looks up each view id, assigns eleven fields and sets four click listeners, and
 * unbind clears them again. It keeps the four clicked views so their listeners can still be
 * removed after the holder's fields are nulled.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.views.CoverImageButton;
import com.draralix.musicsense.views.SquareImageView;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class NewsFavoritesPlaylistVH_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private NewsFavoritesPlaylistVH target;

  /**
   * Held only so unbind can clear their listeners. item_like_layout and news_header have no holder
   * field at all.
   */
  private View songItemImageBigView;
  private View songItemRootView;
  private View likeLayoutView;
  private View newsHeaderView;

  /**
   * Must run on the UI thread. Each required lookup throws if the id is missing from the source
   * view, and each cast throws if the view has another type; the quoted string names the field or
   * method in the error message.
   */
  @UiThread
  public NewsFavoritesPlaylistVH_ViewBinding(final NewsFavoritesPlaylistVH target, View source) {
    this.target = target;

    target.newsAvatarImage = Utils.findRequiredViewAsType(source, R.id.news_avatar_image, "field 'newsAvatarImage'", RoundedImageView.class);
    target.newsUserNameText = Utils.findRequiredViewAsType(source, R.id.news_user_name_text, "field 'newsUserNameText'", FontedTextView.class);
    target.newsUserAfterNameText = Utils.findRequiredViewAsType(source, R.id.news_user_after_name_text, "field 'newsUserAfterNameText'", FontedTextView.class);
    View view = Utils.findRequiredView(source, R.id.song_item_image_big, "field 'songItemImageBig' and method 'clickImage'");
    target.songItemImageBig = Utils.castView(view, R.id.song_item_image_big, "field 'songItemImageBig'", SquareImageView.class);
    songItemImageBigView = view;
    // A debounced listener drops a rapid repeat tap, so clickImage runs once for a quick double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImage();
      }
    });
    target.songItemImage = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'songItemImage'", CoverImageButton.class);
    target.songItemTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'songItemTitle'", FontedTextView.class);
    target.songItemSubtitle = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'songItemSubtitle'", FontedTextView.class);
    target.songItemMore = Utils.findRequiredViewAsType(source, R.id.song_item_more, "field 'songItemMore'", ImageButton.class);
    // The row click goes to clickPlaylist. The round button's clicks are wired separately by the
    // holder through setCustomClickListener.
    view = Utils.findRequiredView(source, R.id.song_item_root, "field 'songItemRoot' and method 'clickPlaylist'");
    target.songItemRoot = Utils.castView(view, R.id.song_item_root, "field 'songItemRoot'", RelativeLayout.class);
    songItemRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPlaylist();
      }
    });
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.item_like_image, "field 'mLikeImage'", ImageView.class);
    target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.item_like_count, "field 'mLikeCount'", FontedTextView.class);
    // Listener-only binding: the view is found and kept here but never stored on the holder.
    view = Utils.findRequiredView(source, R.id.item_like_layout, "method 'socialLike'");
    likeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.socialLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.news_header, "method 'onClickHeader'");
    newsHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeader();
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null. After unbind, any
   * holder method that touches these fields meets null references.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewsFavoritesPlaylistVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsAvatarImage = null;
    target.newsUserNameText = null;
    target.newsUserAfterNameText = null;
    target.songItemImageBig = null;
    target.songItemImage = null;
    target.songItemTitle = null;
    target.songItemSubtitle = null;
    target.songItemMore = null;
    target.songItemRoot = null;
    target.mLikeImage = null;
    target.mLikeCount = null;

    // Removing the listeners stops these views from reaching the holder through the anonymous
    // listeners that call back into it.
    songItemImageBigView.setOnClickListener(null);
    songItemImageBigView = null;
    songItemRootView.setOnClickListener(null);
    songItemRootView = null;
    likeLayoutView.setOnClickListener(null);
    likeLayoutView = null;
    newsHeaderView.setOnClickListener(null);
    newsHeaderView = null;
  }
}
