/*
 * Fills ChooseViewHolder's view fields from the item view and routes row taps to clickElement,
 * then undoes both on unbind. Each required lookup throws if the id is missing or the view has the
 * wrong type.
 */
package com.draralix.musicsense.playlists.chooseSongs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class ChooseViewHolder_ViewBinding implements Unbinder {
  private ChooseViewHolder target;

  /**
   * Holds the row view so unbind can still detach its click listener after the target's fields are
   * cleared.
   */
  private View view2131296346;

  @UiThread
  public ChooseViewHolder_ViewBinding(final ChooseViewHolder target, View source) {
    this.target = target;

    View view;
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBox'", CheckBox.class);
    target.mChooseItemImage = Utils.findRequiredViewAsType(source, R.id.choose_item_image, "field 'mChooseItemImage'", ImageView.class);
    target.mSongItemTitle = Utils.findRequiredViewAsType(source, R.id.song_item_title, "field 'mSongItemTitle'", FontedTextView.class);
    target.mSongItemSubtitle = Utils.findRequiredViewAsType(source, R.id.song_item_subtitle, "field 'mSongItemSubtitle'", FontedTextView.class);
    // A single lookup serves both the mChooseMainLayout field and the clickElement handler.
    view = Utils.findRequiredView(source, R.id.choose_main_layout, "field 'mChooseMainLayout' and method 'clickElement'");
    target.mChooseMainLayout = Utils.castView(view, R.id.choose_main_layout, "field 'mChooseMainLayout'", RelativeLayout.class);
    view2131296346 = view;
    // The debouncing listener drops rapid repeat taps, so one double tap does not flip the choice
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickElement();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseViewHolder target = this.target;
    // unbind may run only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.mChooseItemImage = null;
    target.mSongItemTitle = null;
    target.mSongItemSubtitle = null;
    target.mChooseMainLayout = null;

    // Removing the listener stops later taps from calling into a holder whose views are now null.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
  }
}
