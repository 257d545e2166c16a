/*
 * Followers tab: it asks the server for the followers of the parent's user id and passes each
 * success or error on to the shared handlers in AbstractFollowFragment. Its tab position is 2, and
 * its empty page uses the followers icon and text.
 */
package com.draralix.musicsense.social.follow;

import android.view.View;

import com.google.gson.JsonObject;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.social.UserNewActivity;

public class FollowersFragment extends AbstractFollowFragment implements ConnectionCallback<JsonObject> {

    protected static final String TAG = FollowersFragment.class.getName();

    public static FollowersFragment newInstance() {
        return new FollowersFragment();
    }


    @Override
    protected void sendReq() {
        // TAG marks the request, and this fragment receives the callback.
        RequestUtil.MusicFeed.withTag(TAG).followers(id, this);
    }

    @Override
    protected Class getCurrentClass() {
        return FollowersFragment.class;
    }

    @Override
    public void emptyPage(){
        // No empty page is drawn with no parent or with a UserNewActivity parent, so the spinner
        // stays visible.
        if(getParentFragment()!=null &&!(getParentFragment() instanceof UserNewActivity)) {
            // A view error is printed and not thrown, so a late callback cannot crash the screen.
            try {
                mLayoutEmpty.setVisibility(View.VISIBLE);
                recyclerLoadProgress.setVisibility(View.INVISIBLE);
                queueRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyImage.setImageResource(R.drawable.followers_empty_icon);
                mEmptyText.setText(getResources().getText(R.string.empty_followers));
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
    public void error(String errorCode) {
        handleError(errorCode);
    }

    @Override
    public void setPosition() {
        // mPosition is inherited from RecyclerViewFragment.
        mPosition = 2;
    }
}
