/*
 * RecyclerView adapter that shows feed history rows from a cursor. Each bound row is read into a
 * FeedHistoryItem by FeedHistoryItem.fromCursor and handed to a FeedHistoryHolder. The OnFeedClick
 * listener set on the adapter is given to each holder when it is created. FeedHistoryFragment
 * builds the adapter without a cursor and swaps cursors in as its loader delivers or resets them.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.CursorRecyclerAdapter;
import com.draralix.musicsense.model.FeedHistoryItem;
import com.draralix.musicsense.views.RippleCreator;

import java.util.ArrayList;

public class FeedHistoryAdapter extends CursorRecyclerAdapter {
    private ArrayList<FeedHistoryItem> feedHistoryItems = new ArrayList<>();

    /**
     * FeedHistoryFragment passes null here and supplies rows later through swapCursor.
     */
    public FeedHistoryAdapter(Cursor cursor){

        super(cursor);
    }

    public void setFeedHistoryItems(ArrayList<FeedHistoryItem> feedHistoryItems) {
        this.feedHistoryItems = feedHistoryItems;
        notifyDataSetChanged();
    }

    /**
     * Receives the FeedHistoryItem of a tapped row.
     */
    public interface OnFeedClick {
        void clickFeed(FeedHistoryItem feedHistoryItem);
    }

    /**
     * Read only when a holder is created, so setOnFeedClick must come before the list creates
     * holders. Holders made earlier keep the listener that was set at that time.
     */
    private OnFeedClick onFeedClick;

    @Override
    public FeedHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_history_item, parent, false);
        RippleCreator.setRipple(v);
        return new FeedHistoryHolder(v,onFeedClick);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Any other holder type is left unbound.
        if (holder instanceof FeedHistoryHolder) {
            ((FeedHistoryHolder) holder).attachData(FeedHistoryItem.fromCursor(cursor));
        }
    }

    public ArrayList<FeedHistoryItem> getFeedHistoryItems() {
        return feedHistoryItems;
    }

    public OnFeedClick getOnFeedClick() {
        return onFeedClick;
    }

    public void setOnFeedClick(OnFeedClick onFeedClick) {
        this.onFeedClick = onFeedClick;
    }
}
