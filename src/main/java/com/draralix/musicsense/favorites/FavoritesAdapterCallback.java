/*
 * Receives events from favorites rows in FavoritesAdapter: generate clicks, item clicks with a row
 * index after the headers, delete confirmed or cancelled on a swiped row, and whether each newly
 * swapped cursor is empty.
 */
package com.draralix.musicsense.favorites;

import com.draralix.musicsense.model.MusicFeed;

public interface FavoritesAdapterCallback {
    void onGenerateClick(MusicFeedViewHolder holder);

    void onItemClick(MusicFeed mf, int position);

    void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder viewHolder);

    void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder viewHolder);

    void onFavouritesSwapped(boolean isEmpty);
}
