/*
 * Wires FavoritesActivity's annotated view fields and its fab click to views found under a source
 * view, and undoes it on unbind. The constructor looks up each id with ButterKnife's required-view
 * helpers, which throw if a view is missing or has the wrong type, and sends queue_fab clicks
 * through a debouncing listener that ignores rapid repeats. unbind clears the target reference
 * first, so a second call throws, then nulls every bound field and removes the click listener.
 */
package com.draralix.musicsense.favorites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
    private FavoritesActivity target;

    /**
     * Kept only so unbind can remove the listener it installed.
     */
    private View fabView;

    @UiThread
    public FavoritesActivity_ViewBinding(final FavoritesActivity target, View source) {
        this.target = target;

        target.mRecyclerList = Utils.findRequiredViewAsType(source, R.id.favorites_recycler_view, "field 'mRecyclerList'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredView(source, R.id.empty_content, "field 'mEmptyLayout'");
        target.mEmptyImage = Utils.findRequiredViewAsType(source, R.id.empty_fav_image, "field 'mEmptyImage'", ImageView.class);
        target.mFavEmptyText = Utils.findRequiredView(source, R.id.favorites_empty, "field 'mFavEmptyText'");
        View view;
        // The same view backs both the fab field and the click method, so it is found once and
        // then cast.
        view = Utils.findRequiredView(source, R.id.queue_fab, "field 'mFloatingButton' and method 'fabClick'");
        target.mFloatingButton = Utils.castView(view, R.id.queue_fab, "field 'mFloatingButton'", FloatingActionButton.class);
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fabClick();
            }
        });
        target.headerContainer = Utils.findRequiredViewAsType(source, R.id.header_container, "field 'headerContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoritesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later unbind hits the check above.
        this.target = null;

        target.mRecyclerList = null;
        target.mEmptyLayout = null;
        target.mEmptyImage = null;
        target.mFavEmptyText = null;
        target.mFloatingButton = null;
        target.headerContainer = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }
}
