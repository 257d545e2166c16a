/*
 * Binds a SuggestHolder to its row: the image and text views go into its fields, and the text view
 * also serves as the click target that calls click(). unbind clears both fields and the listener,
 * and throws if it is called again.
 */
package com.draralix.musicsense.favorites.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SuggestHolder_ViewBinding implements Unbinder {
  private SuggestHolder target;

  private View suggestText;

  @UiThread
  public SuggestHolder_ViewBinding(final SuggestHolder target, View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.suggest_image, "field 'mImage'", ImageView.class);
    // The message names both the field and the method, so an error for a missing view says which
    // bindings depend on it.
    view = Utils.findRequiredView(source, R.id.suggest_text, "field 'mText' and method 'click'");
    target.mText = Utils.castView(view, R.id.suggest_text, "field 'mText'", FontedTextView.class);
    suggestText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the clears is what makes the guard above catch a repeated unbind.
    this.target = null;

    target.mImage = null;
    target.mText = null;

    // Detaching the listener stops the row view from keeping the holder reachable.
    suggestText.setOnClickListener(null);
    suggestText = null;
  }
}
