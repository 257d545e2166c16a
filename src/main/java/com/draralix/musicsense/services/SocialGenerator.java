/*
 * Keeps a set of followed user ids in memory, mirrored from the following table, and follows or
 * unfollows users through the server. The constructor loads the set from the table. doAction
 * toggles the follow state: it updates the set at once, sends an analytics action, and starts the
 * request. A successful follow inserts the profile row, and a successful unfollow deletes it.
 * doFirstSync loads the server's list of users followed by "me" and inserts each one into the
 * table.
 */
package com.draralix.musicsense.services;

import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.model.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SocialGenerator {

    public static final String TAG = SocialGenerator.class.getSimpleName();
    /**
     * Public and reassigned in updateFriendsListOfId. It changes at once in doAction, before the
     * server answers, so it can disagree with the table after a failed request.
     */
    public Set<String> userIds = new HashSet<>();
    private Uri contentUri = Tables.FollowingColumns.CONTENT_URI;

    public SocialGenerator() {
        updateFriendsListOfId();
    }

    public void insertFriends(ArrayList<UserProfile> users) {
        if (users != null) {
            for (UserProfile user : users) {
                App.get().getContentResolver().insert(contentUri, user.toContentValues());
            }
        }
    }

    /**
     * Replaces the set with a fresh one built from the id column, so ids removed from the table
     * also drop out of memory.
     */
    public void updateFriendsListOfId() {
        final Uri contentUri = Tables.FollowingColumns.CONTENT_URI;
        Cursor cursor = App.get().getContentResolver()
                .query(contentUri, new String[]{"id"}, null, null, null);
        userIds = new HashSet<>();
        Exception failure = null;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    userIds.add(cursor.getString(cursor.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            // An error while reading is kept, not rethrown. It is reported only as the cause of a
            // failure in closing the cursor, which is then logged to Crashlytics.
            failure = e;
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                if (failure != null) e.initCause(failure);
                Crashlytics.logException(e);
            }
        }
    }

    public boolean isFriend(String userId) {
        return userIds.contains(userId);
    }

    /**
     * Returns the state before the toggle: true means the user was followed and is now being
     * unfollowed, false means a follow was just started.
     */
    public boolean doAction(String userId, SimplifiedUserProfile userProfile) {
        boolean isFriend;
        if (userIds.contains(userId)) {
            isFriend = true;

            AnalyticsHelper.sendAction(AnalyticsHelper. CATEGORY_FRIENDS,
                    AnalyticsHelper.REMOVE_FROM_FRIENDS);
            unfollow(userId, userProfile);
            userIds.remove(userId);

        } else {
            isFriend = false;

            AnalyticsHelper.sendAction(AnalyticsHelper. CATEGORY_FRIENDS, AnalyticsHelper.ADD_TO_FRIENDS);
            follow(userId, userProfile);
            userIds.add(userId);
        }
        return isFriend;
    }

    public void follow(String fid, final SimplifiedUserProfile userProfile) {
        RequestUtil.MusicFeed.withTag(TAG).follow(fid, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                App.get().getContentResolver()
                        .insert(contentUri, userProfile.toContentValues());
                // The id was already added in doAction, so adding it again to the set changes
                // nothing.
                userIds.add(fid);
            }

            @Override
            public void error(String errorCode) {

            }
        });
    }

    public void unfollow(String fid, final SimplifiedUserProfile userProfile) {
        RequestUtil.MusicFeed.withTag(TAG).unfollow(fid, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                // The row is matched by the profile's own id, not by fid.
                App.get().getContentResolver().delete(contentUri, "id=?", new String[]{userProfile.getId()});
            }

            @Override
            public void error(String errorCode) {

            }
        });
    }

    public void doFirstSync() {
        RequestUtil.MusicFeed.withTag(TAG).following("me", new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                // parse followed users
                final JsonArray jsonArray;
                // A JSON null for items leaves the list null, and insertFriends then inserts
                // nothing.
                if (responseEntity.get("items").isJsonNull())
                    jsonArray = null;
                else
                    jsonArray =
                            responseEntity.get("items").getAsJsonArray();
                ArrayList<UserProfile> userProfiles = null;
                if (jsonArray != null) {
                    userProfiles = UserProfile.parseArray(jsonArray);
                }
                insertFriends(userProfiles);
            }

            @Override
            public void error(String errorCode) {

            }
        });
    }
}
