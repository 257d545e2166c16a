/*
 * Attaches a swiped favorites row holder to its layout. The constructor first lets the parent
 * binding attach the shared views. It then looks up the delete, download and under-cover views,
 * stores them on the holder, and routes clicks on the delete, download and cancel views to
 * onDeleteAccepted, onClickDownload and onDeleteRejected. unbind undoes this: it clears the
 * holder's fields and listeners before handing over to the parent's unbind, and it can succeed
 * only once per binding.
 */
package com.draralix.musicsense.favorites;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class FavoritesAdapter$FavoritesViewHolderSwiped_ViewBinding extends FavoritesAdapter$FavoritesViewHolder_ViewBinding {
  private FavoritesAdapter.FavoritesViewHolderSwiped target;

  private View view2131296733;

  private View view2131296731;

  private View view2131296725;

  @UiThread
  public FavoritesAdapter$FavoritesViewHolderSwiped_ViewBinding(final FavoritesAdapter.FavoritesViewHolderSwiped target,
      View source) {
    // The parent runs first, so the base and FavoritesViewHolder fields are set before the swiped
    // fields are added.
    super(target, source);

    this.target = target;

    View view;
    // Utils.findRequiredView throws when the layout lacks the view; the text names the field and
    // method that need it, for the error message.
    view = Utils.findRequiredView(source, R.id.song_item_positive_icon, "field 'tvDelete' and method 'onDeleteAccepted'");
    target.tvDelete = Utils.castView(view, R.id.song_item_positive_icon, "field 'tvDelete'", FontedTextView.class);
    // The view is kept here so unbind can remove its listener after the holder's own field has
    // been cleared.
    view2131296733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteAccepted();
      }
    });
    view = Utils.findRequiredView(source, R.id.song_item_negative_icon, "field 'tvDownload' and method 'onClickDownload'");
    target.tvDownload = Utils.castView(view, R.id.song_item_negative_icon, "field 'tvDownload'", FontedTextView.class);
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDownload();
      }
    });
    // This view gets no click listener, so no view field is stored for it.
    target.mUnderCover = Utils.findRequiredView(source, R.id.undercover_layer, "field 'mUnderCover'");
    // The cancel view has no field on the holder, so the view stored below is the only reference
    // unbind can use.
    view = Utils.findRequiredView(source, R.id.song_item_cancel, "method 'onDeleteRejected'");
    view2131296725 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteRejected();
      }
    });
  }

  @Override
  public void unbind() {
    FavoritesAdapter.FavoritesViewHolderSwiped target = this.target;
    // unbind sets target to null, so a second call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDelete = null;
    target.tvDownload = null;
    target.mUnderCover = null;

    view2131296733.setOnClickListener(null);
    view2131296733 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296725.setOnClickListener(null);
    view2131296725 = null;

    // The parent's unbind runs last, after this level's fields and listeners are cleared.
    super.unbind();
  }
}
