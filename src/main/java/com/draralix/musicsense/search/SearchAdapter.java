/*
 * Sectioned list of search suggestions, one section per key of the map from SearchActivity. A
 * closed section shows its header, at most three items and, when it has more than three, a toggle
 * row. An opened one shows all items plus the toggle. sectionOpened holds one flag per section
 * index, and every setItems resets all of them to closed.
 */
package com.draralix.musicsense.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.SectionedRecyclerViewAdapter;
import com.draralix.musicsense.model.SearchSuggestion;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.RippleCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_MORE = 10;
    String[] sectionTypes = new String[]{"ARTIST", "TRACK", "GENRE", "ALBUM"};
    ArrayList<String> sections = new ArrayList<>();
    /**
     * Indexed by section; resetSections gives it exactly four entries, so the map may hold at most
     * four keys.
     */
    ArrayList<Boolean> sectionOpened = new ArrayList<>();
    private Context context;
    private Map<String, List<SearchSuggestion>> items;
    private SocialUserViewHolder.ActivityCallback callback;
    OnClickMore onClickMore = new OnClickMore() {
        @Override
        public void clickMore(int section) {
            // Flips the section's flag and redraws everything, since item counts change.
            sectionOpened.set(section, !sectionOpened.get(section));
            notifyDataSetChanged();
        }
    };

    public SearchAdapter(Map<String, List<SearchSuggestion>> items, SocialUserViewHolder.ActivityCallback callback, Context context) {

        this.items = items;
        resetSections();
        this.context = context;
        this.callback = callback;
    }

    public void setItems(Map<String, List<SearchSuggestion>> items) {
        this.items = items;
        resetSections();

        notifyDataSetChanged();
    }

    public void resetSections() {
        // sections copies the map's key order once, so section indexes stay stable until the next
        // reset; items must not be null.
        sectionOpened = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            sectionOpened.add(false);
        }
        sections = new ArrayList<>();
        sections.addAll(items.keySet());
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        int sizeCount = getItemCount(section);
        // The last row of a section with more than three rows is the toggle. Example: five items
        // closed give four rows, with rows 0 to 2 as items and row 3 as the toggle; opened, they
        // give six rows with the toggle at 5.
        if (sizeCount > 3 && sizeCount - 1 == relativePosition) {
            return VIEW_TYPE_MORE;
        }
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Any type other than the item and toggle types gets a header holder.
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(context).inflate(R.layout.search_music_item, parent, false);
            RippleCreator.setRipple(v);
            return new SearchViewHolder(v, callback);
        } else if (viewType == VIEW_TYPE_MORE) {
            v = LayoutInflater.from(context).inflate(R.layout.search_more_item, parent, false);
            RippleCreator.setRipple(v);
            return new MoreViewHolder(v, onClickMore);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.search_header_title, parent, false);
            RippleCreator.setRipple(v);
            return new HeaderViewHolder(v);
        }
    }

    @Override
    public int getSectionCount() {
        return items.keySet().size();
    }

    @Override
    public int getItemCount(int section) {
        // A section of exactly three items shows three rows and no toggle, while four items closed
        // also count as four rows, the fourth being the toggle.
        if (!sectionOpened.get(section)) {
            int size = items.get(sections.get(section)).size();
            if (size > 3) {
                size = 4;
            }
            return size;
        } else {
            return items.get(sections.get(section)).size() + 1;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        // A fresh suggestion carries only the type; HeaderViewHolder fills in its title.
        SearchSuggestion searchSuggestion = new SearchSuggestion();
        searchSuggestion.type = sections.get(section);
        ((HeaderViewHolder) holder).attachData(searchSuggestion);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // relativePosition indexes the section's list directly; toggle rows are MoreViewHolders
        // and never reach the else branch.
        if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).attachData(sectionOpened.get(section), section);
        } else {
            ((SearchViewHolder) holder).attachData(items.get(sections.get(section)).get(relativePosition));
        }
    }

    public interface OnClickMore {
        void clickMore(int section);
    }
}
