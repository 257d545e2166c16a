/*
 * One search result row: attachData shows the suggestion's showName. A click sends an analytics
 * action chosen by the suggestion's type and opens MainFeedActvity for a result with its title,
 * album, artist, genre and type.
 */
package com.draralix.musicsense.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralix.musicsense.R;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.SearchSuggestion;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    FontedTextView searchItemName;
    protected SocialUserViewHolder.ActivityCallback callback;
    /**
     * Set by attachData and read on click, so the holder must be bound before it is clicked.
     */
    private SearchSuggestion searchSuggestion;

    public SearchViewHolder(View itemView, SocialUserViewHolder.ActivityCallback callback) {
        super(itemView);
        this.callback = callback;
        searchItemName = itemView.findViewById(R.id.search_item_name);
        // The whole row is clickable and routes to onClick.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchViewHolder.this.onClick();
            }
        });
    }

    public void attachData(SearchSuggestion ss) {
        searchSuggestion = ss;
        searchItemName.setText(ss.showName);
    }

    public void onClick() {
        // An unknown type sends no analytics action but still opens the feed.
        switch (searchSuggestion.type){
            case "ALBUM":{
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_SEARCH_BY_ALBUM);
                break;
            }
            case "ARTIST":{
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_SEARCH_BY_ARTIST);
                break;
            }
            case "GENRE":{
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_SEARCH_BY_GENRE);
                break;
            }
            case "TRACK":{
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_SEARCH_BY_TRACK);
                break;
            }
        }
        // callback supplies the activity; in SearchAdapter this is SearchActivity, so the feed
        // starts from that fragment's host activity.
        MainFeedActvity.startForResult(callback.getActivity(), searchSuggestion.title, searchSuggestion.album,
                searchSuggestion.artist, searchSuggestion.genre,searchSuggestion.type);
    }
}
