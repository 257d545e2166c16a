/*
 * Carries a user profile and three flags, two of which are set only partly by the constructors.
 */
package com.draralix.musicsense.events;

import com.draralix.musicsense.model.SimplifiedUserProfile;

public class UserAddRemoveEvent {
    /**
     * Neither constructor assigns this, so it stays false unless set directly on the instance.
     */
    public boolean isFollower;
    public boolean isFirstTime;
    public SimplifiedUserProfile userProfile;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it false.
     */
    public boolean isAdd;

    public UserAddRemoveEvent(boolean isFirstTime, SimplifiedUserProfile userProfile) {
        this.isFirstTime = isFirstTime;
        this.userProfile = userProfile;
    }

    public UserAddRemoveEvent(boolean isFirstTime, SimplifiedUserProfile userProfile, boolean isAdd) {
        this.isFirstTime = isFirstTime;
        this.isAdd = isAdd;
        this.userProfile = userProfile;
    }
}
