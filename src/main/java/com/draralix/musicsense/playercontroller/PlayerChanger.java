package com.draralix.musicsense.playercontroller;

import com.draralix.musicsense.App;
import com.draralix.musicsense.model.MusicFeed;

import java.util.ArrayList;

import ru.draralix.playercore.PlayerService;

public class PlayerChanger {

  // appends the songs when a further page is loaded while playing with status 1,
  // otherwise replaces the songs list and starts playing from the first song
  public static void updateFeed(ArrayList<MusicFeed> feeds, int offset) {
    PlayerService playerService = PlayerService.getSharedService();
    if (playerService == null) {
      return;
    }
    // Only a later page (offset above zero) of a status-1 feed is appended. A first page or
    // another source restarts the list.
    if (PlayerController.getPlayingFromStatus() == 1 &&
                                                           offset > 0) {
      playerService.addCatalogSongs(feeds);
      App.getPlayerController().setSongsList(playerService.getCatalogSongs());
    } else {
      PlayerController playerController = App.getPlayerController();
      playerController.setSongsList(feeds);
      playerService.setCatalogSongs(feeds);
      // feeds must hold at least one song, because get(0) throws on an empty list.
      playerController.playSong(feeds.get(0), 0, 1);
    }

  }

  public static void removeSongOffline(MusicFeed musicFeed) {
    if (PlayerController.getPlayingFromStatus() == 1) {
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
