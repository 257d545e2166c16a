/*
 * One public boolean flag, initialized to true rather than false.
 */
package com.draralix.musicsense.events;

public class EventUpdateListActions {
    public boolean isFirstTime = true;
}
