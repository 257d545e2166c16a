/*
 * Shows a search section header: attachData turns the section's type code into a localized title,
 * stores it in showName and puts it into the title view.
 */
package com.draralix.musicsense.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.SearchSuggestion;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    FontedTextView fontedTextView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        // Looks up the title view directly with findViewById rather than through a binder.
        fontedTextView = itemView.findViewById(R.id.search_header_title);
    }

    public void attachData(SearchSuggestion ss) {
        // An unknown type leaves the existing showName untouched; a null type throws
        // NullPointerException, as any switch on a null String does.
        switch (ss.type) {
            case "ALBUM": {
                ss.showName = App.get().getResources().getString(R.string.album);
                break;
            }
            case "ARTIST": {
                ss.showName = App.get().getResources().getString(R.string.artist);
                break;
            }
            case "GENRE": {
                ss.showName = App.get().getResources().getString(R.string.genre);
                break;
            }
            case "TRACK": {
                ss.showName = App.get().getResources().getString(R.string.track);
                break;
            }
        }
        fontedTextView.setText(ss.showName);
    }
}
