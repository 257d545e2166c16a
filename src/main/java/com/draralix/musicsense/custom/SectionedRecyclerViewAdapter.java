package com.draralix.musicsense.custom;

import android.support.v7.widget.RecyclerView;

/**
 * A list made of sections, each shown as one header row followed by its items. Subclasses count
 * and bind per section; the flat adapter positions are worked out here.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    /**
     * The type of an item row; headers always have VIEW_TYPE_HEADER.
     */
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getItemCount(section) + 1;
        }
        return count;
    }

    /**
     * {section, position in the section}; the header has position -1. Example: sections of 2 and 3
     * items give position 3 = {1, -1} and position 5 = {1, 1}.
     */
    private int[] locate(int position) {
        int section = 0;
        while (position > getItemCount(section)) {
            position -= getItemCount(section) + 1;
            section++;
        }
        return new int[]{section, position - 1};
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? VIEW_TYPE_HEADER : getItemViewType(at[0], at[1], position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder(holder, at[0]);
        } else {
            onBindViewHolder(holder, at[0], at[1], position);
        }
    }
}
