/*
 * Mutable holder for one public boolean flag that starts false.
 */
package com.draralix.musicsense.events;

public class EventAddToFavNotif {
    public boolean isAdded = false;
}
