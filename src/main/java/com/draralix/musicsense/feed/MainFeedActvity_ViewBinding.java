/*
 * ButterKnife view binding for MainFeedActvity: the constructor looks views up in the source view
 * and assigns them to the activity's fields, and unbind clears those fields again. Required
 * lookups fail when a view is missing or of the wrong type. Optional lookups and plain
 * findViewById calls leave the field null instead. The only listener wired here is on the cancel
 * button, which calls target.cancel() and is detached again in unbind.
 */
package com.draralix.musicsense.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.generateFile.CirclePageIndicator;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class MainFeedActvity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which is how a second unbind is
   * detected.
   */
  private MainFeedActvity target;

  /**
   * The cancel button is kept here so that unbind can remove its click listener. It stays null
   * when the layout has no cancel button.
   */
  private View view2131296442;

  @UiThread
  public MainFeedActvity_ViewBinding(MainFeedActvity target) {
    // Uses the window's decor view as the source, so every lookup searches the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainFeedActvity_ViewBinding(final MainFeedActvity target, View source) {
    this.target = target;

    View view;
    target.feedItemPercent = Utils.findRequiredViewAsType(source, R.id.feed_item_percent, "field 'feedItemPercent'", FontedTextView.class);
    target.feedPagerIndicator = Utils.findRequiredViewAsType(source, R.id.feed_pager_indicator, "field 'feedPagerIndicator'", CirclePageIndicator.class);
    // Looked up with plain findViewById rather than a required lookup, so the layout may lack this
    // button; the null check below then skips the listener.
    view = source.findViewById(R.id.feed_cancel_button);
    target.feedCancelButton = Utils.castView(view, R.id.feed_cancel_button, "field 'feedCancelButton'", FontedTextView.class);
    if (view != null) {
      view2131296442 = view;
      // Debounced listener, so taps arriving in quick succession do not each call cancel.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancel();
        }
      });
    }
    target.feedImageViewPager = Utils.findRequiredViewAsType(source, R.id.feed_image_view_pager, "field 'feedImageViewPager'", ViewPager.class);
    target.feedRootView = Utils.findRequiredViewAsType(source, R.id.feed_root_view, "field 'feedRootView'", RelativeLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.feed_item_title, "field 'titleTextView'", FontedTextView.class);
    // Plain findViewById with no type check, so this field is null when the layout lacks the view.
    target.view = source.findViewById(R.id.feed_current_song);
    target.mTitleFirst = Utils.findRequiredViewAsType(source, R.id.title_first, "field 'mTitleFirst'", FontedTextView.class);
    target.mTitleSecond = Utils.findRequiredViewAsType(source, R.id.title_second, "field 'mTitleSecond'", FontedTextView.class);
    // From here the lookups are optional: a missing view leaves the field null, but a view of the
    // wrong type still fails.
    target.mSongItemButton = Utils.findOptionalViewAsType(source, R.id.song_item_image, "field 'mSongItemButton'", ImageView.class);
    target.mSongItemTitle = Utils.findOptionalViewAsType(source, R.id.song_item_title, "field 'mSongItemTitle'", FontedTextView.class);
    target.mSongItemSubtitle = Utils.findOptionalViewAsType(source, R.id.song_item_subtitle, "field 'mSongItemSubtitle'", FontedTextView.class);
    target.mMainFirstLayout = Utils.findOptionalViewAsType(source, R.id.generate_first_main_content, "field 'mMainFirstLayout'", RelativeLayout.class);
    target.mAnalyzingText = source.findViewById(R.id.feed_item_title_analyzing);
    target.mSuccesLayout = Utils.findOptionalViewAsType(source, R.id.feed_succes_layout, "field 'mSuccesLayout'", LinearLayout.class);
    target.feedCoolTitle = Utils.findOptionalViewAsType(source, R.id.feed_cool_title, "field 'feedCoolTitle'", FontedTextView.class);
    target.feedCreatedTitle = Utils.findOptionalViewAsType(source, R.id.feed_created_title, "field 'feedCreatedTitle'", FontedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFeedActvity target = this.target;
    // A second unbind on the same binding throws here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedItemPercent = null;
    target.feedPagerIndicator = null;
    target.feedCancelButton = null;
    target.feedImageViewPager = null;
    target.feedRootView = null;
    target.titleTextView = null;
    target.view = null;
    target.mTitleFirst = null;
    target.mTitleSecond = null;
    target.mSongItemButton = null;
    target.mSongItemTitle = null;
    target.mSongItemSubtitle = null;
    target.mMainFirstLayout = null;
    target.mAnalyzingText = null;
    target.mSuccesLayout = null;
    target.feedCoolTitle = null;
    target.feedCreatedTitle = null;

    // Removing the listener drops the anonymous listener's reference to the activity held by the
    // button.
    if (view2131296442 != null) {
      view2131296442.setOnClickListener(null);
      view2131296442 = null;
    }
  }
}
