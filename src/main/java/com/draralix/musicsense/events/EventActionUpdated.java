/*
 * Mutable holder for a single public boolean flag, false by default.
 */
package com.draralix.musicsense.events;

public class EventActionUpdated {
    public boolean isFirstTime = false;
}
