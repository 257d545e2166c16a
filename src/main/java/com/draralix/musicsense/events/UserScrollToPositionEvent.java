/*
 * Mutable holder for a single public boolean flag, initially false.
 */
package com.draralix.musicsense.events;

public class UserScrollToPositionEvent {
    public boolean isShownBefore = false;
}
