/*
 * Connects QueueViewHolder's annotated fields and click methods to views found in the item view,
 * after the superclass binding has handled the inherited fields. Required views are looked up with
 * Utils.findRequiredView, and cast when the field is an ImageButton. Fields marked @Nullable use
 * plain findViewById and stay null when the layout lacks the view. Clicks on the more, favorite
 * and generate views call the holder's matching method through a DebouncingOnClickListener, and
 * unbind undoes all of this.
 */
package com.draralix.musicsense.queue;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.favorites.MusicFeedViewHolder_ViewBinding;

public class QueueViewHolder_ViewBinding extends MusicFeedViewHolder_ViewBinding {
  private QueueViewHolder target;

  /**
   * These three views are kept so that unbind can remove the click listeners set on them.
   */
  private View view2131296730;

  private View view2131296723;

  private View view2131296726;

  @UiThread
  public QueueViewHolder_ViewBinding(final QueueViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // The description string names the field, and the method where there is one, in the error
    // raised when a required view is missing.
    target.swipeableView = Utils.findRequiredView(source, R.id.song_item_root, "field 'swipeableView'");
    target.undercover = source.findViewById(R.id.song_item_undercover);
    View view;
    view = Utils.findRequiredView(source, R.id.song_item_more, "field 'imbMore' and method 'expandOrCollapseMenu'");
    target.imbMore = Utils.castView(view, R.id.song_item_more, "field 'imbMore'", ImageButton.class);
    view2131296730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandOrCollapseMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.song_item_add_to_fav, "field 'imbAddToFavorites' and method 'addToFavourites'");
    target.imbAddToFavorites = Utils.castView(view, R.id.song_item_add_to_fav, "field 'imbAddToFavorites'", ImageButton.class);
    view2131296723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToFavourites();
      }
    });
    view = Utils.findRequiredView(source, R.id.song_item_generate, "field 'genView' and method 'generate'");
    target.genView = view;
    view2131296726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generate();
      }
    });
    target.negativeIcon = source.findViewById(R.id.song_item_negative_icon);
    target.positiveIcon = source.findViewById(R.id.song_item_positive_icon);
    target.vCover = Utils.findRequiredView(source, R.id.song_item_shadow_cover, "field 'vCover'");
    target.swipeNegative = source.findViewById(R.id.negative_view);
    target.swipePositive = source.findViewById(R.id.positive_view);
  }

  @Override
  public void unbind() {
    QueueViewHolder target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeableView = null;
    target.undercover = null;
    target.imbMore = null;
    target.imbAddToFavorites = null;
    target.genView = null;
    target.negativeIcon = null;
    target.positiveIcon = null;
    target.vCover = null;
    target.swipeNegative = null;
    target.swipePositive = null;

    // Removing the listeners drops their references to the old target holder.
    view2131296730.setOnClickListener(null);
    view2131296730 = null;
    view2131296723.setOnClickListener(null);
    view2131296723 = null;
    view2131296726.setOnClickListener(null);
    view2131296726 = null;

    // The superclass clears its own inherited bindings after this class has cleared its own.
    super.unbind();
  }
}
