/*
 * Connects FeedResultFragment to its layout. The constructor looks up each required view, stores
 * it in the fragment's field and sends debounced clicks on the listening button to startListening.
 * unbind nulls those fields, removes the click listener and throws if called a second time.
 */
package com.draralix.musicsense.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedButton;

public class FeedResultFragment_ViewBinding implements Unbinder {
  private FeedResultFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field is cleared.
   */
  private View listeningView;

  @UiThread
  public FeedResultFragment_ViewBinding(final FeedResultFragment target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field, if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.generate_start_listening, "field 'mListeningButton' and method 'startListening'");
    target.mListeningButton = Utils.castView(view, R.id.generate_start_listening, "field 'mListeningButton'", FontedButton.class);
    listeningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startListening();
      }
    });
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.generate_main_layout, "field 'mMainLayout'", RelativeLayout.class);
    target.mMainContent = Utils.findRequiredViewAsType(source, R.id.generate_main_content, "field 'mMainContent'", RelativeLayout.class);
    target.mStarsLayout = Utils.findRequiredViewAsType(source, R.id.stars_layout, "field 'mStarsLayout'", RelativeLayout.class);
    target.mCoolView = Utils.findRequiredView(source, R.id.generate_cool_title, "field 'mCoolView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind fails the check above.
    this.target = null;

    target.mListeningButton = null;
    target.mMainLayout = null;
    target.mMainContent = null;
    target.mStarsLayout = null;
    target.mCoolView = null;

    listeningView.setOnClickListener(null);
    listeningView = null;
  }
}
