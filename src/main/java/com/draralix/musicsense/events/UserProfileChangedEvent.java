/*
 * One public boolean flag with no initializer, so Java defaults it to false.
 */
package com.draralix.musicsense.events;

public class UserProfileChangedEvent {
    public boolean isChanged;
}
