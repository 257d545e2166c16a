package com.desmond.parallaxviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Pager page built on a RecyclerView. Subclasses set mRecyclerView, mScrollY and mPosition (the
 * page index) and then call setRecyclerViewOnScrollListener, which reports each scroll to the
 * parent fragment when that is a ScrollTabHolder.
 */
public abstract class RecyclerViewFragment extends Fragment implements ScrollTabHolder {

	protected RecyclerView mRecyclerView;
	/**
	 * Pixels the list is scrolled from its top.
	 */
	protected int mScrollY;
	protected int mPosition;
	private ScrollTabHolder mScrollTabHolder;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getParentFragment() instanceof ScrollTabHolder) {
			mScrollTabHolder = (ScrollTabHolder) getParentFragment();
		}
	}

	protected void setRecyclerViewOnScrollListener() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mScrollY += dy;
				if (mScrollTabHolder != null) {
					mScrollTabHolder.onRecyclerViewScroll(recyclerView, dx, dy, mScrollY, mPosition);
				}
			}
		});
	}

	/**
	 * Scrolls the list by as much as the header is collapsed, so the page lines up with it.
	 */
	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {
		if (mRecyclerView != null) {
			mScrollY = headerHeight - scrollHeight;
			setScrollOnLayoutManager(mScrollY);
		}
	}

	/**
	 * Places the list scrollY pixels below its top.
	 */
	protected abstract void setScrollOnLayoutManager(int scrollY);

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	@Override
	public void onScrollViewScroll(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition) {
	}

	@Override
	public void onRecyclerViewScroll(RecyclerView view, int dx, int dy, int scrollY, int pagePosition) {
	}
}
