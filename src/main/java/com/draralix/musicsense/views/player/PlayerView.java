package com.draralix.musicsense.views.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Player area that a pinch zooms: spreading two fingers enlarges it, pinching brings it back. The
 * listener hears each change, and the children keep getting their touches.
 */
public class PlayerView extends FrameLayout {

    public interface PlayerZoomListener {
        void onZoom(boolean isZoomed);
    }

    private static final float ZOOM_SCALE = 1.3f;
    private PlayerZoomListener mZoomListener;
    private boolean isZoomed = false;
    private final ScaleGestureDetector mScaleDetector;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning false keeps the factor measured from the start of the gesture.
                float factor = detector.getScaleFactor();
                if (factor > 1.2f && !isZoomed || factor < 0.8f && isZoomed) {
                    zoom(!isZoomed);
                    return true;
                }
                return false;
            }
        });
    }

    private void zoom(boolean zoomed) {
        isZoomed = zoomed;
        float scale = zoomed ? ZOOM_SCALE : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(200);
        if (mZoomListener != null) {
            mZoomListener.onZoom(zoomed);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the gesture coming here when it starts where no child takes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setPlayerZoomListener(PlayerZoomListener listener) {
        mZoomListener = listener;
    }
}
