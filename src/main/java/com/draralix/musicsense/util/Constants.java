/*
 * Holds two folder name strings and three location timing periods in milliseconds, with the expiry
 * window longer than the regular request period.
 */
package com.draralix.musicsense.util;

public interface Constants {
    String MAIN_FOLDER = "musicFolder";
    String AVATAR_FOLDER ="avatarFolder";

    long LOCATION_DATA_EXPIRATION_TIME = 3 * 60 * 1000; // 3 minutes
    long LOCATION_REQUEST_PERIOD = 2 * 60 * 1000; // 2 minutes
    long LOCATION_FASTEST_REQUEST_PERIOD = 30 * 1000; // 30 seconds
}
