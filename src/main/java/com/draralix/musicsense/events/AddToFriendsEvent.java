/*
 * Carries a user profile and two flags; the two-argument constructor leaves isAdd at Java's
 * default false.
 */
package com.draralix.musicsense.events;

import com.draralix.musicsense.model.SimplifiedUserProfile;

public class AddToFriendsEvent {
    public boolean isFirstTime;
    public SimplifiedUserProfile userProfile;
    /**
     * Only the three-argument constructor sets this, so callers using the shorter one always get
     * false.
     */
    public boolean isAdd;

    public AddToFriendsEvent(boolean isFirstTime, SimplifiedUserProfile userProfile) {
        this.isFirstTime = isFirstTime;
        this.userProfile = userProfile;
    }

    public AddToFriendsEvent(boolean isFirstTime, SimplifiedUserProfile userProfile, boolean isAdd) {
        this.isFirstTime = isFirstTime;
        this.isAdd = isAdd;
        this.userProfile = userProfile;
    }
}
