/*
 * Receives PlayerController notices of song changes and playing-source changes.
 */
package com.draralix.musicsense.playercontroller;

public interface PlayerFromListener {
    void songChanged();

    void fromChanged(int playingFrom);
}
