package com.draralix.musicsense.views.dilatingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.draralix.musicsense.R;

/**
 * Three dots in a row that grow and shrink one after another while the view is shown.
 */
public class DilatingDotsProgressBar extends View {

    private static final int DOTS = 3;
    private static final long CYCLE_MS = 900;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.progress_color_red));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        float maxRadius = Math.min(cell, getHeight()) * 0.4f;
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % CYCLE_MS) / CYCLE_MS;
        for (int i = 0; i < DOTS; i++) {
            // Each dot lags its left neighbour by a third of the cycle; radius runs 0.4..1 of max.
            float scale = 0.7f + 0.3f * (float) Math.sin(phase - i * 2 * Math.PI / DOTS);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, maxRadius * scale, mPaint);
        }
        // onDraw runs only while the view is shown, so hiding ends the animation.
        postInvalidateOnAnimation();
    }
}
