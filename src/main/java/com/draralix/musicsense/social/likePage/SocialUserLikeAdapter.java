/*
 * Reuses the search list adapter for the like list and changes only the holders it creates, so
 * each row also reports clicks to an OnClickUser listener. The listener is held weakly and passed
 * to each new holder as it stands when the holder is created.
 */
package com.draralix.musicsense.social.likePage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.social.search.SocialUserSearchAdapter;
import com.draralix.musicsense.social.search.SocialUserViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SocialUserLikeAdapter extends SocialUserSearchAdapter {

    /**
     * Weak so the adapter does not keep the listener alive; the initial empty reference is
     * replaced in the constructor.
     */
    private WeakReference<OnClickUser> clickUserWeakReference = new WeakReference<>(null);

    public interface OnClickUser {
        void onClickUser();
    }

    public SocialUserLikeAdapter(ArrayList<SimplifiedUserProfile> results, SocialUserViewHolder.ActivityCallback callback, Context context, OnClickUser clickUser) {
        super(results, callback, context);
        this.clickUserWeakReference = new WeakReference<>(clickUser);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.search_user_item, parent, false);
        // get() may return null if the listener was collected, and the holder then skips the
        // notification. context and callback come from the parent adapter.
        return new SocialUserLikeHolder(v, callback, clickUserWeakReference.get());
    }
}
