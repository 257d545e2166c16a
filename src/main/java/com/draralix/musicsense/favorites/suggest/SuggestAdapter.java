/*
 * Supplies a fixed two-row suggestion list to a RecyclerView. Row 0 offers playlist generation and
 * row 1 offers shuffling. Every holder gets the same weak reference to the activity, so the rows
 * do not keep it reachable.
 */
package com.draralix.musicsense.favorites.suggest;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;

import java.lang.ref.WeakReference;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestHolder> {
    public WeakReference<CoreActivity> weakReference;
    public SuggestAdapter(CoreActivity coreActivity) {
        weakReference = new WeakReference<CoreActivity>(coreActivity);
    }

    @Override
    public SuggestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_favourites_item, parent, false);
        return new SuggestHolder(v, weakReference);
    }

    @Override
    public void onBindViewHolder(SuggestHolder holder, int position) {
        SuggestHolder.TypeSuggest suggest;
        // Only position 0 maps to generate; with a count of two, the only other position, 1, maps
        // to shuffle.
        if (position == 0){
            suggest = SuggestHolder.TypeSuggest.TYPE_GENERATE;
        } else {
            suggest = SuggestHolder.TypeSuggest.TYPE_SHUFFLE;
        }
        holder.attachData(suggest);
    }

    @Override
    public int getItemCount() {
        // Must stay in step with onBindViewHolder, which handles exactly these two positions.
        return 2;
    }
}
