package com.desmond.parallaxviewpager;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Two sides of the parallax pager: the page host hears the scroll of the page in each position,
 * and a page is told by adjustScroll how far the shared header has collapsed.
 */
public interface ScrollTabHolder {

	/**
	 * scrollHeight is the visible header height, headerHeight its full height.
	 */
	void adjustScroll(int scrollHeight, int headerHeight);

	void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

	void onScrollViewScroll(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition);

	void onRecyclerViewScroll(RecyclerView view, int dx, int dy, int scrollY, int pagePosition);
}
