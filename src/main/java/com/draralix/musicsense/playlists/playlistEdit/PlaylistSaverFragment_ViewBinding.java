/*
 * Binds the fragment's views after inflation and clears them on unbind. The constructor finds the
 * list, header, save button and progress bar in the inflated view, failing if any is absent. It
 * sends debounced clicks on the save button to clickSaveButton. unbind nulls those fields and
 * removes the click listener.
 */
package com.draralix.musicsense.playlists.playlistEdit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class PlaylistSaverFragment_ViewBinding implements Unbinder {
    private PlaylistSaverFragment target;

    private View saveButtonView;

    @UiThread
    public PlaylistSaverFragment_ViewBinding(final PlaylistSaverFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.drag_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mMainHeader = Utils.findRequiredView(source, R.id.playlist_header, "field 'mMainHeader'");
        // One lookup serves both the field and the click handler, and the view is kept so unbind
        // can detach the listener.
        saveButtonView = Utils.findRequiredView(source, R.id.playlist_save_button, "field 'mSaveButton' and method 'clickSaveButton'");
        target.mSaveButton = Utils.castView(saveButtonView, R.id.playlist_save_button, "field 'mSaveButton'", FontedTextView.class);
        saveButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSaveButton();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.playlist_load_progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaylistSaverFragment target = this.target;
        // A second call throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mMainHeader = null;
        target.mSaveButton = null;
        target.progressBar = null;

        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
    }
}
