/*
 * Wraps one scrolling child and turns an upward pull past the child's end into a bottom refresh.
 * Both touch hooks feed handleDrag, which records the start point, claims the gesture once the
 * pull passes the touch slop and measures the pull. On release or cancel, a pull past the trigger
 * distance sets refreshing and calls the listener. dispatchDraw draws on top of the child: a
 * growing arc while pulling, or a spinning arc until setRefreshing(false).
 */
package com.draralix.musicsense.views.swipyrefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.draralix.musicsense.R;

/**
 * Holds one scrolling child. Pulling up past its end by more than the trigger distance starts a
 * refresh: the listener runs with BOTTOM, and a spinning arc shows at the bottom edge until
 * setRefreshing(false). While pulling, the arc grows with the distance.
 */
public class SwipyRefreshLayout extends FrameLayout {

  public interface OnRefreshListener {
    void onRefresh(SwipyRefreshLayoutDirection direction);
  }

  private final SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.BOTTOM;
  private final int mTouchSlop;
  private final float mRadius;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mArcRect = new RectF();
  private OnRefreshListener mListener;
  /**
   * In pixels.
   */
  private int mDistanceToTriggerSync;
  private boolean mRefreshing;
  private boolean mDragging;
  private float mStartY;
  private float mPull;

  public SwipyRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    mRadius = 12 * getResources().getDisplayMetrics().density;
    // The default trigger distance is four radii, 48 dp, which is 96 px at density 2.
    mDistanceToTriggerSync = (int) (4 * mRadius);
    mPaint.setColor(ContextCompat.getColor(context, R.color.progress_color_red));
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(mRadius / 4);
    setWillNotDraw(false);
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    mListener = listener;
  }

  public void setDistanceToTriggerSync(int distance) {
    mDistanceToTriggerSync = distance;
  }

  public void setRefreshing(boolean refreshing) {
    mRefreshing = refreshing;
    invalidate();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Once handleDrag reports a pull, the child's gesture is taken away and later events go to
    // onTouchEvent.
    return handleDrag(ev) || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    handleDrag(ev);
    // Always returns true, so a gesture whose down no child handled still delivers its moves here.
    return true;
  }

  /**
   * Returns whether a pull is under way, which takes the gesture from the child.
   */
  private boolean handleDrag(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mStartY = ev.getY();
        mDragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        View child = getChildAt(0);
        // A pull starts only upward beyond the slop, when not already refreshing, when enabled,
        // and when the child can no longer scroll toward its end or there is no child.
        if (!mDragging && !mRefreshing && isEnabled() && mStartY - ev.getY() > mTouchSlop
            && (child == null || !child.canScrollVertically(1))) {
          mDragging = true;
          // Resets the start point, so the pull is measured from where dragging began and the slop
          // is not counted.
          mStartY = ev.getY();
        }
        if (mDragging) {
          mPull = Math.max(0, mStartY - ev.getY());
          invalidate();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // A cancel counts like a release, so a cancelled gesture pulled far enough also starts a
        // refresh.
        if (mDragging && mPull > mDistanceToTriggerSync) {
          setRefreshing(true);
          if (mListener != null) {
            mListener.onRefresh(mDirection);
          }
        }
        mDragging = false;
        mPull = 0;
        invalidate();
        break;
    }
    return mDragging;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (!mRefreshing && !mDragging) {
      return;
    }
    float cx = getWidth() / 2f;
    // The arc's centre sits two radii above the bottom edge, so its lowest point is one radius
    // above it.
    float cy = getHeight() - 2 * mRadius;
    mArcRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
    if (mRefreshing) {
      // One turn per second, redrawn every frame until refreshing stops.
      float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
      canvas.drawArc(mArcRect, start, 270, false, mPaint);
      postInvalidateOnAnimation();
    } else {
      // The arc grows with the pull up to 300 degrees: at density 2 a 48 px pull against the 96 px
      // default draws 150 degrees. Any pull past the trigger stays at 300.
      canvas.drawArc(mArcRect, -90, 300 * Math.min(1, mPull / mDistanceToTriggerSync), false, mPaint);
    }
  }
}
