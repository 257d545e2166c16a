/*
 * Player events, plus favorite-state updates for a song, delivered by PlayerController to
 * registered callbacks.
 */
package com.draralix.musicsense.playercontroller;

import com.draralix.musicsense.model.MusicFeed;

import ru.draralix.playercore.PlayerService;

public interface PlayerControllerCallback extends PlayerService.PlayerListener {
    public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite);
}
