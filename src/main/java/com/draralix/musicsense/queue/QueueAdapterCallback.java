/*
 * Callbacks that queue rows use: the favorites adapter callbacks, plus a favorites check and an
 * add-to-favourites click.
 */
package com.draralix.musicsense.queue;

import com.draralix.musicsense.favorites.FavoritesAdapterCallback;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;

public interface QueueAdapterCallback extends FavoritesAdapterCallback {
    boolean isInFavorites(MusicFeed musicFeed);
    void onAddToFavouritesClick(MusicFeedViewHolder holder);
}
