/*
 * Shows, for a song, a horizontal row of round avatars of its top users. runRequest sends a
 * request tagged with this class name, so cancelAllRequest can stop it through the pool. On
 * success the items are parsed into profiles, and showUsers rebuilds the row on the UI thread. A
 * failed request leaves the row as it was.
 */
package com.draralix.musicsense.views.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.ConnectionPool;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.UserProfile;

import java.util.ArrayList;

/**
 * A row of round avatars of the top users who added the current song to their favourites.
 */
public class LikedView extends LinearLayout {

    /**
     * Groups this view's requests in the connection pool; the pool's stopConnections uses it to
     * stop them.
     */
    private static final String TAG = LikedView.class.getName();
    private final Transformation transformation = new RoundedTransformationBuilder().oval(true).build();

    public LikedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Drops the pending top-users request, so its answer no longer fills the row.
     */
    public void cancelAllRequest() {
        ConnectionPool.get().stopConnections(TAG);
    }

    public void runRequest(String songId) {
        RequestUtil.MusicFeed.withTag(TAG).getTopUsers(songId, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                JsonElement items = responseEntity.get("items");
                // A JSON null for "items" becomes an empty list, so showUsers then clears the row.
                final ArrayList<UserProfile> users = items.isJsonNull()
                        ? new ArrayList<UserProfile>() : UserProfile.parseArray(items.getAsJsonArray());
                // The answer comes on a worker thread; the row is rebuilt on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showUsers(users);
                    }
                });
            }

            @Override
            public void error(String errorCode) {
            }
        });
    }

    /**
     * Clears the old avatars first, so each answer replaces the row instead of adding to it.
     */
    private void showUsers(ArrayList<UserProfile> users) {
        removeAllViews();
        // Avatars are 32 dp squares with size / 8 (4 dp) of margin on each side, so each one takes
        // 40 dp of the row.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (UserProfile user : users) {
            ImageView avatar = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, 0, size / 8, 0);
            addView(avatar, params);
            // Without a picture URL the user's cover avatar resource is shown directly.
            if (TextUtils.isEmpty(user.getPicture())) {
                avatar.setImageResource(user.getCoverAvatar());
            } else {
                // Picasso shows the cover avatar while loading and on failure. The image is
                // resized and centre-cropped to the avatar square before the oval transformation
                // rounds it.
                Picasso.with(getContext()).load(user.getPicture()).placeholder(user.getCoverAvatar())
                        .error(user.getCoverAvatar()).resize(size, size).centerCrop()
                        .transform(transformation).into(avatar);
            }
        }
    }
}
