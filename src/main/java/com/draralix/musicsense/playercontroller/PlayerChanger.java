package com.draralix.musicsense.playercontroller;

import com.draralix.musicsense.App;
import com.draralix.musicsense.model.MusicFeed;

import java.util.ArrayList;

import ru.draralix.playercore.PlayerService;

public class PlayerChanger {

  // appends the songs when a further page is loaded while playing from the queue,
  // otherwise replaces the songs list and starts playing from the first song
  public static void updateFeed(ArrayList<MusicFeed> feeds, int offset) {
    PlayerService playerService = PlayerService.getSharedService();
    if (playerService == null) {
      return;
    }
    // Only a later page (offset above zero) of a queue feed is appended. A first page or
    // another source restarts the list.
    if (PlayerController.getPlayingFromStatus() == PlayerController.PLAYING_FROM_QUEUE && offset > 0) {
      playerService.addCatalogSongs(feeds);
      App.getPlayerController().setSongsList(playerService.getCatalogSongs());
    } else {
      PlayerController playerController = App.getPlayerController();
      playerController.setSongsList(feeds);
      playerService.setCatalogSongs(feeds);
      // feeds must hold at least one song, because get(0) throws on an empty list.
      playerController.playSong(feeds.get(0), 0, PlayerController.PLAYING_FROM_QUEUE);
    }

  }

  public static void removeSongOffline(MusicFeed musicFeed) {
    if (PlayerController.getPlayingFromStatus() == PlayerController.PLAYING_FROM_QUEUE) {
      PlayerService playerService = PlayerService.getSharedService();
      // The current song is skipped before removal, so playback moves on while it is still in the
      // list.
      if (musicFeed.songID.equals(playerService.getSelectedItem().songID)){
        playerService.playNext();
      }
      playerService.removeItem(musicFeed.songID);
      // Copies the service's list back so the controller matches it.
      App.getPlayerController().setSongsList(playerService.getCatalogSongs());
    }
  }
}
