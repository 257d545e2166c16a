package com.draralix.musicsense.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.draralix.musicsense.R;

/**
 * Image with a loading ring along its edge: the arc starts at 12 o'clock and covers progress
 * percent of the circle, in roundProgressColor. setFlag(true) shows the ring full, for songs that
 * are already on the device.
 */
public class ImageProgress extends AppCompatImageView {

    protected int roundProgressColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress = 0;
    private boolean mFlag = false;

    public ImageProgress(Context context) {
        super(context);
        init();
    }

    public ImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        roundProgressColor = ContextCompat.getColor(getContext(), R.color.background_progress);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Percent, 0..100. May be called off the UI thread.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    /**
     * Back to an empty ring, for a song that starts loading.
     */
    public void refreshProgress() {
        mFlag = false;
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        mPaint.setColor(roundProgressColor);
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, -90, (mFlag ? 100 : mProgress) * 360f / 100, false, mPaint);
    }
}
