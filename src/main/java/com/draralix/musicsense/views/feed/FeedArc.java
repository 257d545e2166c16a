/*
 * A touch-ignoring SeekArc draws its animation in two phases inside onDraw. First the background
 * arc sweeps from 0 to 360 degrees, 10 per frame. Then the inner progress arc grows 5 degrees per
 * frame toward the value given to setProgress. Each unfinished frame requests the next one with
 * postInvalidate, and drawing stops once the progress arc sits on its target. startAnimation feeds
 * setProgress in 72-degree steps once a second up to 360.
 */
package com.draralix.musicsense.views.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.draralix.musicsense.views.player.SeekArc;

public class FeedArc extends SeekArc {

    private final static String TAG = FeedArc.class.getSimpleName();
    private FeedArcListener feedArcListener;
    private Handler animationHandler;

    /**
     * animationEnded receives 360 when the background sweep completes; showNextItem receives each
     * step value from startAnimation.
     */
    public interface FeedArcListener {

        void animationEnded(int progress);

        void animationStarted(int progress);

        void showNextItem(int currentProgress);
    }

    /**
     * arcProgress is the background sweep, simpleProgress the animated progress sweep, maxProgress
     * the target; all are in degrees, and the two sweeps keep their values between setProgress
     * calls.
     */
    int arcProgress = 0;
    int simpleProgress = 0;
    private int maxProgress = 0;

    public FeedArc(Context context) {
        super(context);
        init();
    }

    public FeedArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isProgressInside = true;
        animationHandler = new Handler();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        boolean flagProgress = false;
        // Integer division compares in 5-degree buckets. For a target of 72, 72/5 is 14, so steps
        // run while simpleProgress is below 70. The 65 step is the last animated one, and the next
        // frame draws exactly 72.
        if(maxProgress!=0&&(simpleProgress/5<maxProgress/5)){
            flagProgress = true;
        }

        // Phase one: sweeps 0, 10, ... 360 over 37 frames. The progress arc is not advanced during
        // this phase, even if a target is already set.
        if (arcProgress <= 360) {
            canvas.drawArc(mArcRect, -90, arcProgress, false, mArcPaint);
            if(arcProgress==360&&feedArcListener!=null){
                feedArcListener.animationEnded(arcProgress);
            }
            arcProgress += 10;
        } else if (flagProgress) {
            canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
            canvas.drawArc(mProgressRect, -90, simpleProgress, false, mProgressPaint);
            simpleProgress += 5;
        }

        // Done only when the sweep is finished and no progress step remains; a target of 0 also
        // lands here and stops redrawing until setProgress invalidates again.
        if (arcProgress > 360&&!flagProgress) {
            canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
            canvas.drawArc(mProgressRect, -90, maxProgress, false, mProgressPaint);
        } else {
            postInvalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves every touch unconsumed, so dragging never changes the arc.
        return false;
    }

    @Override
    public void setProgress(@IntRange(from = 0, to = 360) int progValue) {
        Log.d(TAG, "setProgress " + progValue);
        maxProgress = progValue;
        postInvalidate();
    }

    public void setFeedArcListener(FeedArcListener onAnimationEnd) {
        this.feedArcListener = onAnimationEnd;
    }

    /**
     * The listener must be set before the first tick, since showNextItem is called without a null
     * check. The ticks give 72, 144, 216, 288, 360, after which progress equals 360 and the
     * runnable stops re-posting itself.
     */
    public void startAnimation() {
        Runnable runnable = new Runnable() {
            int progress = 0;
            @Override
            public void run() {
                if (progress != 360) {
                    progress+=72;
                    setProgress(progress);
                    feedArcListener.showNextItem(progress);
                    animationHandler.postDelayed(this, 1000);
                }
            }
        };
        animationHandler.postDelayed(runnable, 1000);

    }
}
