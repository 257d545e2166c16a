/*
 * Draws a circular progress ring over the ImageProgress image. setProgress stores a percentage and
 * setStrokeWidth the ring thickness, and each posts a redraw. onDraw paints a full ring in the
 * background color, then the progress color arc clockwise from the top. A negative progress, such
 * as the initial -1, draws no ring.
 */
package com.draralix.musicsense.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draralix.musicsense.R;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.views.player.ImageProgress;

public class BluredImageView extends ImageProgress {

    private static final String TAG = BluredImageView.class.getSimpleName();
    private float mStrokeWidth;
    private Paint mProgressPaint;

    private int mBackgroundColor;
    private int mProgressColor;
    private int mProgress = -1;

    public BluredImageView(Context context) {
        super(context);
        init();
    }

    public BluredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BluredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mProgressColor = getResources().getColor(R.color.progress_color_red);
        mBackgroundColor = getResources().getColor(R.color.background_progress);
        mProgressPaint = new Paint();

        mProgressPaint.setAntiAlias(true);
        // STROKE draws the arcs as outlines of the stroke width instead of filled wedges.
        mProgressPaint.setStyle(Paint.Style.STROKE);
    }

    public void blurBackground(){
        buildDrawingCache();
        Bitmap bmp = getDrawingCache();
        blur(bmp, this);
    }

    private void blur(Bitmap bkg, View view) {
    }

    @Override
    public void setProgress(int progress) {
        this.mProgress = progress;
        // postInvalidate lets progress be set from any thread.
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidth){
        this.mStrokeWidth = strokeWidth;
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        L.d(TAG, "setStrokeWidth " + mStrokeWidth);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress 25 gives 25 * 360 / 100 = 90, a quarter turn from the top. Progress -1 gives
        // -3.6, so nothing is drawn. Values above 100 give sweeps past 360.
        float angle = mProgress * 360f / 100f;
        if(angle >= 0) {
            mProgressPaint.setColor(mBackgroundColor);
            // Insetting by half the stroke keeps the centred stroke inside the view. Because the
            // sweep is 360, this ring is full whatever its start angle.
            canvas.drawArc(new RectF(0 + mStrokeWidth / 2, 0 + mStrokeWidth / 2, getWidth() - mStrokeWidth / 2, getHeight() - mStrokeWidth / 2), angle, 360, false, mProgressPaint);

            mProgressPaint.setColor(mProgressColor);
            canvas.drawArc(new RectF(0 + mStrokeWidth / 2, 0 + mStrokeWidth / 2, getWidth() - mStrokeWidth / 2, getHeight() - mStrokeWidth / 2), -90, angle, false, mProgressPaint);
        }
    }

}
