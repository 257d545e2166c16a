package com.draralix.musicsense.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Header laid over the top of a RecyclerView: the first item is pushed down by the header's
 * height, and the header moves up with the list as it scrolls. The RecyclerView's parent must
 * stack its children (FrameLayout or RelativeLayout), with the list at its top.
 */
public class RecyclerViewH extends FrameLayout {

    /**
     * Pixels the list has scrolled down. Static, so a header attached again to a re-created list
     * starts at the same offset.
     */
    public static int mCurrentScroll = 0;
    private RecyclerView mRecycler;

    public RecyclerViewH(Context context) {
        super(context);
    }

    public static RecyclerViewH fromXml(Context context, @LayoutRes int layoutRes) {
        RecyclerViewH header = new RecyclerViewH(context);
        inflate(context, layoutRes, header);
        return header;
    }

    public void attachTo(RecyclerView recycler) {
        mRecycler = recycler;
        ViewGroup parent = (ViewGroup) recycler.getParent();
        parent.addView(this, parent.indexOfChild(recycler) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mCurrentScroll += dy;
                setTranslationY(-mCurrentScroll);
            }
        });
        setTranslationY(-mCurrentScroll);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first item's offset is the header height, known only now; posted out of this layout
        // pass.
        if (mRecycler != null && h != oldh) {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mRecycler.invalidateItemDecorations();
                }
            });
        }
    }
}
