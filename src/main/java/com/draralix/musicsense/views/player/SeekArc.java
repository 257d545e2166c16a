/*
 * Draws a circular seek bar and turns drags on its ring into a 0..100 progress. onSizeChanged fits
 * a square ring rectangle inside the padding and derives the progress rectangle from it, and
 * onDraw draws both. onTouchEvent maps each touch to an angle through updateOnTouch, and
 * updateProgress stores the value, notifies the listener and redraws. Progress set from code goes
 * the same way but is marked as not from the user.
 */
package com.draralix.musicsense.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draralix.musicsense.R;

/**
 * Circular seek bar: a grey ring with a progress arc from 12 o'clock clockwise, progress 0..100.
 * Dragging along the ring sets the progress; touches near the centre pass through to the views
 * below.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final int MAX = 100;

    protected final RectF mArcRect = new RectF();
    protected final RectF mProgressRect = new RectF();
    protected Paint mArcPaint;
    protected Paint mProgressPaint;
    /**
     * When true the progress arc runs on a smaller circle inside the ring instead of on it. Read
     * when the size is set, so subclasses set it in their constructor.
     */
    protected boolean isProgressInside = false;
    private int mProgress = 0;
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        super(context);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mArcPaint = strokePaint(0x40808080, stroke);
        mProgressPaint = strokePaint(ContextCompat.getColor(getContext(), R.color.progress_color_red), stroke);
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        float stroke = mArcPaint.getStrokeWidth();
        // The side is the smaller inner dimension minus the stroke, so a stroke centred on the
        // edge stays inside. For example, a 200x120 view without padding and an 8 px stroke gives
        // side 112 at left 44, top 4.
        float size = Math.min(width, height) - stroke;
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        mArcRect.set(left, top, left + size, top + size);
        mProgressRect.set(mArcRect);
        if (isProgressInside) {
            // Moves the progress circle in by two strokes on each side, so with those numbers it
            // is 80 px across.
            mProgressRect.inset(2 * stroke, 2 * stroke);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
        // The sweep is linear in progress: 25 draws a quarter turn, 90 degrees clockwise from the
        // top.
        canvas.drawArc(mProgressRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - mArcRect.centerX();
        float y = event.getY() - mArcRect.centerY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the outer quarter of the radius is the ring's.
                if (Math.hypot(x, y) < mArcRect.width() * 3 / 8) {
                    // Declining the down event leaves the whole gesture to the views below. The
                    // check runs only on the down, so a drag that starts on the ring keeps
                    // tracking even if it crosses the centre.
                    return false;
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateOnTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every accepted gesture is consumed, so its later events keep coming here.
        return true;
    }

    private void updateOnTouch(float x, float y) {
        // 0° at 12 o'clock, growing clockwise: a touch at 3 o'clock gives 25.
        double angle = Math.toDegrees(Math.atan2(x, -y));
        if (angle < 0) {
            angle += 360;
        }
        // Rounding sends angles just under 360 to 100: 359 degrees gives 99.7, which rounds to
        // 100.
        updateProgress((int) Math.round(angle * MAX / 360), true);
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Stores the value as given, with no range check. It calls the listener on every change, from
     * the user or not, before redrawing.
     */
    private void updateProgress(int progress, boolean fromUser) {
        mProgress = progress;
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mListener = listener;
    }
}
