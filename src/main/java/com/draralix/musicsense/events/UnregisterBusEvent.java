/*
 * Field-less marker type; FavoritesActivity posts one on the default EventBus when paused.
 */
package com.draralix.musicsense.events;

public class UnregisterBusEvent {
}
