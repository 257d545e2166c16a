/*
 * Following tab: it asks the server for the users that the parent's user id follows and passes
 * each success or error on to the shared handlers in AbstractFollowFragment. For the signed-in
 * user ("me"), each loaded list is also stored in the app's SocialGenerator before it is shown.
 * Its tab position is 1.
 */
package com.draralix.musicsense.social.follow;

import android.view.View;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.social.UserNewActivity;

import java.util.ArrayList;

public class FollowingFragment extends AbstractFollowFragment implements ConnectionCallback<JsonObject> {
    protected static final String TAG = FollowingFragment.class.getName();

    public static FollowingFragment newInstance() {
        return new FollowingFragment();
    }


    @Override
    protected void sendReq() {
        RequestUtil.MusicFeed.withTag(TAG).following(id, this);
    }

    @Override
    protected Class getCurrentClass() {
        return FollowingFragment.class;
    }


    @Override
    public void emptyPage() {
        // No empty page is drawn with no parent or with a UserNewActivity parent; mLayoutEmpty is
        // the only view checked for null here.
        if (getParentFragment() != null && !(getParentFragment() instanceof UserNewActivity)) {
            try {
                if (mLayoutEmpty != null) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
                recyclerLoadProgress.setVisibility(View.INVISIBLE);
                queueRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyImage.setImageResource(R.drawable.following_empty_icon);
                mEmptyText.setText(getResources().getText(R.string.empty_following));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void success(JsonObject responseEntity) {
        handleReq(responseEntity);
    }

    @Override
    protected void updateView(ArrayList<UserProfile> users, int totalCount) {
        // Only the signed-in user's own following list is stored; this runs on the calling thread,
        // before the display update is posted.
        if (id.equals("me")) {
            App.getSocialGenerator().insertFriends(users);
        }
        super.updateView(users, totalCount);
    }

    @Override
    public void error(String errorCode) {
        handleError(errorCode);
    }

    @Override
    public void setPosition() {
        // mPosition is inherited from RecyclerViewFragment.
        mPosition = 1;
    }
}
