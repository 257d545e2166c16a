/*
 * Holds two string keys for recording GCM registration state.
 */
package com.draralix.musicsense.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
