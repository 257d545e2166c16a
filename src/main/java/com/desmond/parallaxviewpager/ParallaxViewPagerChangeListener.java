/*
 * Keeps a parallax header in step with the pages of a ViewPager. As the user drags or selects a
 * page, the incoming page's ScrollTabHolder is told to adjust its scroll. The adjustment uses the
 * combined height of the top image and tabs, plus the header_height dimension. The adapter
 * supplies the holders, and the page count is taken once, at construction.
 */
package com.desmond.parallaxviewpager;

import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.social.favorites.SocialFavoritesFragment;
import com.draralix.musicsense.social.follow.AbstractFollowFragment;

public class ParallaxViewPagerChangeListener implements ViewPager.OnPageChangeListener {

	public static final String TAG = ParallaxViewPagerChangeListener.class.getSimpleName();
	
	protected ViewPager mViewPager;
	protected ParallaxFragmentPagerAdapter mAdapter;
	/**
	 * Fixed at construction, so pages added to the adapter later are not counted here.
	 */
	protected int mNumFragments;
	protected View mHeader;
	protected View mTopImage;
	protected View mTabs;

	public ParallaxViewPagerChangeListener(final ViewPager viewPager, final ParallaxFragmentPagerAdapter adapter, final View headerView, final View topImage, final View tabs) {
		mViewPager = viewPager;
		mAdapter = adapter;
		mNumFragments = mAdapter.getCount();
		mHeader = headerView;
		this.mTopImage = topImage;
		this.mTabs = tabs;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int currentItem = mViewPager.getCurrentItem();
		// A zero pixel offset means the pager is settled on a page, so no page is adjusted.
		if(positionOffsetPixels > 0){
			SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
			ScrollTabHolder fragmentContent;
			// When dragging toward an earlier page, position is that incoming page; otherwise
			// position is the current page and the incoming page is position + 1. With current
			// item 2, revealing page 1 gives index 1, while revealing page 3 gives position 2 and
			// index 3.
			if (position < currentItem) {
				fragmentContent = scrollTabHolders.valueAt(position);
			} else {
				fragmentContent = scrollTabHolders.valueAt(position + 1);
			}

            // Follow and favorites pages whose changeScroll returns true handle their own scroll,
            // so the adjustment is skipped for them.
            if ((fragmentContent instanceof AbstractFollowFragment && ((AbstractFollowFragment) fragmentContent).changeScroll()) ||
                    (fragmentContent instanceof SocialFavoritesFragment && ((SocialFavoritesFragment) fragmentContent).changeScroll())) {
                return;

            }
            fragmentContent.adjustScroll(mTopImage.getHeight() + mTabs.getHeight(),
                    App.get().getResources().getDimensionPixelSize(R.dimen.header_height));
		}
	}

	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
		// Waits until the adapter holds exactly as many holders as pages counted at construction,
		// so valueAt(position) is reached only once every page has registered.
		if (scrollTabHolders == null || scrollTabHolders.size() != mNumFragments) {
			return;
		}
		ScrollTabHolder currentHolder;
		currentHolder = scrollTabHolders.valueAt(position);
		currentHolder.adjustScroll(mTopImage.getHeight() + mTabs.getHeight(), App.get().getResources().getDimensionPixelSize(R.dimen.header_height));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
