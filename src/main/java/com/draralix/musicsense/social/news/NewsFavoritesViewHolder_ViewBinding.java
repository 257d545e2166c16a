/*
 * Connects NewsFavoritesViewHolder's header views and header click to the inflated row, on top of
 * what SongHolder_ViewBinding binds, and undoes both in unbind. The constructor must run on the UI
 * thread.
 */
package com.draralix.musicsense.social.news;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.draralix.musicsense.R;
import com.draralix.musicsense.songpage.SongHolder_ViewBinding;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class NewsFavoritesViewHolder_ViewBinding extends SongHolder_ViewBinding {
  private NewsFavoritesViewHolder target;

  private View newsHeaderView;

  @UiThread
  public NewsFavoritesViewHolder_ViewBinding(final NewsFavoritesViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws when the id is absent from the layout or the view has another
    // type, so a layout mismatch fails as the holder is built instead of on first bind.
    target.mNewsAvatarImage = Utils.findRequiredViewAsType(source, R.id.news_avatar_image, "field 'mNewsAvatarImage'", RoundedImageView.class);
    target.mNewsUserText = Utils.findRequiredViewAsType(source, R.id.news_user_name_text, "field 'mNewsUserText'", FontedTextView.class);
    target.mNewsUserAfterText = Utils.findRequiredViewAsType(source, R.id.news_user_after_name_text, "field 'mNewsUserAfterText'", FontedTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.news_header, "method 'onClickHeader'");
    newsHeaderView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap on
    // the header opens the user page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeader();
      }
    });
  }

  @Override
  public void unbind() {
    NewsFavoritesViewHolder target = this.target;
    // A second unbind throws instead of passing silently, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsAvatarImage = null;
    target.mNewsUserText = null;
    target.mNewsUserAfterText = null;

    // Detaching the listener drops the anonymous listener's hold on the holder.
    newsHeaderView.setOnClickListener(null);
    newsHeaderView = null;

    // The parent's bindings are released last, after this class has cleared its own fields and
    // listener.
    super.unbind();
  }
}
