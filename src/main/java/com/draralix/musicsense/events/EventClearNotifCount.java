/*
 * Carries one public boolean flag, false until a sender sets it.
 */
package com.draralix.musicsense.events;

public class EventClearNotifCount {
    public  boolean isUpdated = false;
}
