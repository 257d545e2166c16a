/*
 * Draws one dot per page of the attached ViewPager, with the current page's dot opaque.
 * setViewPager stores the pager and registers a listener that redraws on each page selection.
 * onDraw reads the page count and current item on every draw, so nothing else is cached; before a
 * pager with an adapter is attached it draws nothing.
 */
package com.draralix.musicsense.views.generateFile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of white dots, one per page of the ViewPager, centred; the current page's dot is opaque,
 * the others half transparent.
 */
public class CirclePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Dots have a 4 dp radius, and centres are spaced three radii apart, which leaves a
        // one-radius gap between neighbours.
        float radius = 4 * getResources().getDisplayMetrics().density;
        float step = 3 * radius;
        // Starts the row so it is centred: with 3 pages, density 1 and a 300 px width, x is (300 -
        // 24) / 2 = 138, giving centres at 138, 150 and 162. A count of 0 draws nothing.
        float x = (getWidth() - (count - 1) * step) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mViewPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
