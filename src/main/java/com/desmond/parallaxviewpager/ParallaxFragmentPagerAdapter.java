package com.desmond.parallaxviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

/**
 * Fragment pager adapter whose pages are ScrollTabHolders, kept by position so the pager's change
 * listener can line up the page coming into view.
 */
public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {

	private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<>();
	private final int mNumFragments;

	public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
		super(fm);
		mNumFragments = numFragments;
	}

	@Override
	public int getCount() {
		return mNumFragments;
	}

	/**
	 * Also registers fragments the manager re-created itself, which getItem never sees.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		mScrollTabHolders.put(position, (ScrollTabHolder) fragment);
		return fragment;
	}

	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}
}
