/*
 * Carries the flag given at construction plus a second flag starting false.
 */
package com.draralix.musicsense.events;

public class InternetDisapearedEvent {
    public boolean isDisapeared;
    public boolean isShown = false;

    public InternetDisapearedEvent(boolean isDisapeared) {
        this.isDisapeared = isDisapeared;
    }
}
