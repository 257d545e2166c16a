/*
 * Builds a weighted row of tabs for a ViewPager and draws a moving indicator under them.
 * setViewPager asks the adapter, which must be a CustomTabProvider, for one view per page, fills
 * tagged tabs from their TabType and makes each tab select its page. The shared page listener
 * records scroll position and offset for dispatchDraw and calls updateSelection to recolour tabs.
 * It then passes every event on to the delegate listener. changeNumberAtPosition updates a text
 * tab's count in place.
 */
package com.draralix.musicsense.views.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralix.musicsense.R;

/**
 * Row of tabs for a ViewPager, with a red line under the current tab that follows the swipe.
 * Tabs come from the adapter, a CustomTabProvider. A custom tab carries a
 * TabType tag: TEXT tabs show titleText in R.id.tab_title and subtitleText (a count) in
 * R.id.tab_subtitle, in the tag's color, red when selected; IMAGE tabs show resId in
 * R.id.tab_image, turned red when selected.
 */
public class PagerSlidingTabStrip extends LinearLayout {

  public interface CustomTabProvider {
    View getCustomTabView(ViewGroup parent, int position);
  }

  private final int mSelectedColor;
  private final Paint mIndicatorPaint = new Paint();
  private final MatrixGenerator mMatrixGenerator = new MatrixGenerator();
  private ViewPager mPager;
  private ViewPager.OnPageChangeListener mDelegateListener;
  private int mCurrentPosition;
  private float mCurrentOffset;

  /**
   * Keeps the current position and offset in step with the swipe, so dispatchDraw can place the
   * indicator between two tabs.
   */
  private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      mCurrentPosition = position;
      mCurrentOffset = positionOffset;
      invalidate();
      if (mDelegateListener != null) {
        mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      // updateSelection resets the offset to 0; later onPageScrolled calls set it again while the
      // swipe settles.
      updateSelection(position);
      if (mDelegateListener != null) {
        mDelegateListener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (mDelegateListener != null) {
        mDelegateListener.onPageScrollStateChanged(state);
      }
    }
  };

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    mSelectedColor = ContextCompat.getColor(context, R.color.red);
    mIndicatorPaint.setColor(mSelectedColor);
  }

  public void setViewPager(ViewPager pager) {
    mPager = pager;
    pager.addOnPageChangeListener(mPageListener);
    removeAllViews();
    PagerAdapter adapter = pager.getAdapter();
    // The adapter is cast to CustomTabProvider, so an adapter that does not implement it fails
    // here.
    for (int i = 0; i < adapter.getCount(); i++) {
      View tab = ((CustomTabProvider) adapter).getCustomTabView(this, i);
      Object tag = tab.getTag();
      if (tag instanceof TabType) {
        TabType tabType = (TabType) tag;
        if (tabType.type == TabType.TEXT) {
          ((TextView) tab.findViewById(R.id.tab_title)).setText(tabType.titleText);
          ((TextView) tab.findViewById(R.id.tab_subtitle)).setText(tabType.subtitleText);
        } else {
          ((ImageView) tab.findViewById(R.id.tab_image)).setImageResource(tabType.resId);
        }
      }
      final int position = i;
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          mPager.setCurrentItem(position);
        }
      });
      // Width 0 with a weight shares the row by weight: weights 1 and 2 on 300 px give 100 and 200
      // px. Untagged tabs weigh 1.
      addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
          tag instanceof TabType ? ((TabType) tag).tabWeight : 1));
    }
    // Marks the pager's current page at once, before any page event arrives.
    updateSelection(pager.getCurrentItem());
  }

  /**
   * Takes the listener that hears the pager's changes after the strip.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    mDelegateListener = listener;
  }

  public void updateSelection(int position) {
    mCurrentPosition = position;
    mCurrentOffset = 0;
    // Every tab gets its selected state; only tagged tabs are recoloured.
    for (int i = 0; i < getChildCount(); i++) {
      View tab = getChildAt(i);
      boolean selected = i == position;
      tab.setSelected(selected);
      if (!(tab.getTag() instanceof TabType)) {
        continue;
      }
      TabType tabType = (TabType) tab.getTag();
      if (tabType.type == TabType.TEXT) {
        // Unselected text tabs go back to the color stored in their own tag.
        int color = selected ? mSelectedColor : tabType.color;
        ((TextView) tab.findViewById(R.id.tab_title)).setTextColor(color);
        ((TextView) tab.findViewById(R.id.tab_subtitle)).setTextColor(color);
      } else {
        ImageView image = tab.findViewById(R.id.tab_image);
        if (selected) {
          // The filter comes from MatrixGenerator, built from the selected color, and is removed
          // again when the tab is deselected.
          image.setColorFilter(mMatrixGenerator.generateMatrix(mSelectedColor));
        } else {
          image.clearColorFilter();
        }
      }
    }
    invalidate();
  }

  /**
   * Shows number as the count of a TEXT tab, for example the followers count.
   */
  public void changeNumberAtPosition(int position, int number) {
    View tab = getChildAt(position);
    // Only existing TEXT tabs change, and the tag's subtitleText is kept in step with the shown
    // count.
    if (tab != null && tab.getTag() instanceof TabType && ((TabType) tab.getTag()).type == TabType.TEXT) {
      ((TabType) tab.getTag()).subtitleText = String.valueOf(number);
      ((TextView) tab.findViewById(R.id.tab_subtitle)).setText(String.valueOf(number));
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // Draws after the tabs, so the indicator lies over them. A position with no tab draws nothing.
    View tab = getChildAt(mCurrentPosition);
    if (tab == null) {
      return;
    }
    float left = tab.getLeft();
    float right = tab.getRight();
    View next = getChildAt(mCurrentPosition + 1);
    if (next != null && mCurrentOffset > 0) {
      // Moves each edge toward the next tab by the offset: with tabs at 0..100 and 100..300 and
      // offset 0.5, the indicator spans 50..200.
      left += mCurrentOffset * (next.getLeft() - left);
      right += mCurrentOffset * (next.getRight() - right);
    }
    // The indicator is a 2 dp bar along the bottom edge.
    float height = 2 * getResources().getDisplayMetrics().density;
    canvas.drawRect(left, getHeight() - height, right, getHeight(), mIndicatorPaint);
  }
}
