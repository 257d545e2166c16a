/*
 * Row view for one feed history entry. It shows the entry's date, time and query, with red text
 * when its id matches the feed id stored in preferences. The constructor looks up the three text
 * views. attachData fills them and remembers the item, and a tap passes that item to the
 * OnFeedClick given at construction.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.FeedHistoryItem;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FeedHistoryHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.history_time)
    FontedTextView historyTime;
    @BindView(R.id.history_query)
    FontedTextView historyQuery;
    @BindView(R.id.history_date)
    FontedTextView historyDate;
    /**
     * The item from the last attachData call; it is null until then, so taps before the first bind
     * are ignored.
     */
    private FeedHistoryItem feedHistoryItem;

    public FeedHistoryHolder(View itemView, final FeedHistoryAdapter.OnFeedClick onFeedClick) {
        super(itemView);
        historyTime = (FontedTextView) itemView.findViewById(R.id.history_time);
        historyQuery = (FontedTextView) itemView.findViewById(R.id.history_query);
        historyDate = (FontedTextView) itemView.findViewById(R.id.history_date);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedHistoryItem != null) {
                    onFeedClick.clickFeed(feedHistoryItem);
                }
            }
        });
    }

    public void attachData(FeedHistoryItem feedHistoryItem) {
        // Read on every bind, so a feed id saved by clickFeed shows up as rows are rebound.
        String feedId = App.getPrefs().getFeedID();
        this.feedHistoryItem = feedHistoryItem;
        // Two-digit day.month.year and a 24-hour time, both in the default time zone; a row
        // without a date leaves both empty.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
        String date = feedHistoryItem.date == null ? "" : formatter.format(feedHistoryItem.date);
        DateFormat formatterTime = new SimpleDateFormat("HH:mm");
        String time = feedHistoryItem.date == null ? "" : formatterTime.format(feedHistoryItem.date);
        historyDate.setText(date);
        historyTime.setText(time);
        // A null query shows the history_your_profile string instead.
        if (feedHistoryItem.query != null) {
            historyQuery.setText(feedHistoryItem.query);
        } else {
            historyQuery.setText(R.string.history_your_profile);
        }

        // A null stored feed id never matches, so the row stays black. Both branches set a colour
        // because holders are reused and would otherwise keep the red of an earlier row.
        if (feedHistoryItem.id.equals(feedId)) {
            historyQuery.setTextColor(ContextCompat.getColor(App.get(), R.color.red));
        } else {
            historyQuery.setTextColor(ContextCompat.getColor(App.get(), android.R.color.black));
        }
    }
}
