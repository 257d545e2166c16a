/*
 * Wraps the header row's view; it has no data or listeners to bind.
 */
package com.draralix.musicsense.settings.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SettingsHolderHeader extends RecyclerView.ViewHolder {

    public SettingsHolderHeader(View itemView) {
        super(itemView);
    }
}
