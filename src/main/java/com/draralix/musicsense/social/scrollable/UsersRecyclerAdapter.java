/*
 * Shows a list of user profiles under a header row in a RecyclerView, and estimates whether that
 * list would be taller than the visible content area. Position 0 is always the header and has no
 * data behind it, so every item position is shifted down by one against the item list. The
 * isFollowers flag from the constructor is copied onto each item holder as it is bound.
 */
package com.draralix.musicsense.social.scrollable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.social.search.SocialUserSearchAdapter;
import com.draralix.musicsense.social.search.SocialUserViewHolder;

import java.util.ArrayList;

public class UsersRecyclerAdapter extends SocialUserSearchAdapter {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;
    private boolean isFollowers=false;

    public UsersRecyclerAdapter(ArrayList<SimplifiedUserProfile> users, SocialUserViewHolder.ActivityCallback callback, Context context, boolean isFollowers) {
        super(users, callback, context);
        this.isFollowers = isFollowers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types returned by getItemViewType reach this method. Item rows always
        // inflate search_user_item here, whatever layout id the superclass holds.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_header, parent, false);
            holder = new RecyclerHeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_user_item, parent, false);
            holder = new SocialUserViewHolder(v, callback);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and binds nothing. Position p shows items[p-1], so position 3
        // binds items.get(2). isFollower is set before attachData because the follow button's
        // click handler copies it into the event it posts.
        if (position > 0) {
            ((SocialUserViewHolder) holder).isFollower=isFollowers;
            ((SocialUserViewHolder) holder).attachData(items.get(position-1));
        }
    }


    /**
     * Adds the header height to one item height per profile and compares the total with
     * CoreActivity.heightContent minus the mini player size, all in pixels. With a 100px header,
     * 10 items of 80px, and 1200px of content less 150px, the list is 900px against 1050px, so
     * this returns false. With 14 items it is 1220px and returns true. Null items count as just
     * the header.
     */
    public boolean isScrollable(){
        float headerHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height);
        float size = headerHeight;
        if(items != null) {
            int sizeContent = items.size();
            float itemHeight = context.getResources().getDimensionPixelSize(R.dimen.song_list_item_height);
            float itemsHeight = sizeContent * itemHeight;
            size += itemsHeight;
        }
        float sizeoFMargin=context.getResources().getDimensionPixelSize(R.dimen.mini_player_size);
        float sizeView = CoreActivity.heightContent - sizeoFMargin;
        Log.d("SizeOfEndView", "sizeView " + sizeView);
        Log.d("SizeOfEndView", "size " + size);
        return sizeView < size;
    }
    @Override
    public int getItemCount() {
        // The extra row is the header. With null items the count is 1, so only the header is
        // shown.
        return items == null ?1:items.size()+1 ;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private static class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
