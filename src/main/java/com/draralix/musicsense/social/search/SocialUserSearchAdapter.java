/*
 * A RecyclerView adapter with one row per user profile. Every row is a SocialUserViewHolder
 * inflated from layoutId, and positions map straight onto the list. The list, context and click
 * callback are kept in protected fields that subclasses read directly. setItems swaps in a new
 * list and redraws all rows. updateItem redraws one row, with a position shifted by one for a
 * header row at position 0.
 */
package com.draralix.musicsense.social.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.SimplifiedUserProfile;

import java.util.ArrayList;

public class SocialUserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<? extends SimplifiedUserProfile> items;
    /**
     * The three-argument constructor keeps this default, and the four-argument one replaces it.
     */
    int layoutId=R.layout.search_user_item;
    protected Context context;
    protected SocialUserViewHolder.ActivityCallback callback;

    public SocialUserSearchAdapter(ArrayList<SimplifiedUserProfile> users, SocialUserViewHolder.ActivityCallback callback,Context context) {
        items=users;
        this.context=context;
        this.callback=callback;
    }
    public SocialUserSearchAdapter(ArrayList<SimplifiedUserProfile> users, SocialUserViewHolder.ActivityCallback callback,Context context,int layoutId) {
        items=users;
        this.context=context;
        this.callback=callback;
        this.layoutId=layoutId;
    }
    /**
     * Keeps the given list itself rather than copying it, and redraws every row.
     */
    public void setItems(ArrayList<? extends SimplifiedUserProfile> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    public void updateItem(SimplifiedUserProfile simplifiedUserProfile){
        if(simplifiedUserProfile!=null){
            // indexOf compares with SimplifiedUserProfile's equals. A null profile, or one not in
            // the list (-1), notifies nothing. A match at index 2 redraws position 3, which fits
            // the header row at position 0 in UsersRecyclerAdapter.
            int pos=items.indexOf(simplifiedUserProfile);
            if(pos>=0){
                notifyItemChanged(pos+1);
            }
        }
    }

    public ArrayList<? extends SimplifiedUserProfile> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new SocialUserViewHolder(v,callback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SocialUserViewHolder) holder).attachData(items.get(position));
    }


    @Override
    public int getItemCount() {
        // Unlike UsersRecyclerAdapter, this count reads items with no null check.
        return items.size();
    }
}
