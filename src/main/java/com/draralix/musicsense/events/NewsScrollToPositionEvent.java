/*
 * Mutable holder for a single public boolean flag, initially false.
 */
package com.draralix.musicsense.events;

public class NewsScrollToPositionEvent {
    public boolean isShownBefore = false;
}
