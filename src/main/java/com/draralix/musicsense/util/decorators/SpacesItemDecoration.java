/*
 * Adds spacing around the card items of a two-column RecyclerView grid, and a child that is not a
 * CardView gets no offsets. A card's column comes from its adapter position minus two after
 * setPlaylistsExist(true), or minus one otherwise.
 */
package com.draralix.musicsense.util.decorators;

import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;
    private boolean isPlaylistsExist = false;

    public SpacesItemDecoration(int space) {
        this.space = space;
        spanCount = 2;
    }

    public void setPlaylistsExist(boolean playlistsExist) {
        isPlaylistsExist = playlistsExist;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (isPlaylistsExist) {
            if (view instanceof CardView) {
                itemPosition = itemPosition - 2;
            } else {
                return;
            }
        } else {
            if (!(view instanceof CardView)) {
                return;
            }
            itemPosition = itemPosition - 1;
        }
        Log.d("ItemDacorator", itemPosition + " ");
        // With space 16, card index 3 is column 1: left 16, right 8, top and bottom 8. Index 2 is
        // column 0: left 8, right 16. A negative index gives a negative remainder and takes the
        // column-0 branch.
        int column = itemPosition % spanCount;

        outRect.left = space;
        outRect.right = space;
        outRect.top = space / 2;
        outRect.bottom = space / 2;

        if (column == 1) {
            outRect.right = space / 2;
        } else {
            outRect.left = space / 2;
        }

    }
}
