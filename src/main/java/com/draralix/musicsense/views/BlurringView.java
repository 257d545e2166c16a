/*
 * A plain View that keeps the bitmap passed to blurBitmap, clears its isBlured flag and asks for a
 * redraw; onDraw draws only what View itself draws.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    private boolean isBlured = false;
    private Bitmap bitmap;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Call on the UI thread, because invalidate, unlike postInvalidate, must run there.
     */
    public void blurBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        isBlured = false;
        invalidate();
    }
}
