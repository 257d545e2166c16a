/*
 * A SeekArc variant draws a filled wedge, with the centre included, that grows 5 degrees per frame
 * toward the value given to setProgress. It then settles exactly on that value. setProgress
 * reports the previous target through showNextItem before storing the new one. Touches are
 * ignored.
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

public class WedgeFeedArc extends SeekArc {

    private final static String TAG = FeedArc.class.getSimpleName();
    private FeedArcListener feedArcListener;
    private Handler animationHandler;

    /**
     * animationEnded receives the settled target; showNextItem receives the target being replaced.
     */
    public interface FeedArcListener {
        void animationEnded(int progress);

        void animationStarted(int progress);

        void showNextItem(int currentProgress);
    }

    /**
     * arcProgress keeps the last drawn sweep, so a new higher target animates onward from it. A
     * lower one snaps down: from 75 to a target of 30, the else branch sets 30 at once.
     */
    int arcProgress = 0;
    int simpleProgress = 0;
    private int maxProgress = 0;

    public WedgeFeedArc(Context context) {
        super(context);
        init();
    }

    public WedgeFeedArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WedgeFeedArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        animationHandler = new Handler();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Overshoots to the next multiple of 5. With a target of 72 it stops at 75, and the else
        // branch then comes back to the target, as it does for a target below the arc.
        if (arcProgress < maxProgress) {
            arcProgress += 5;
            canvas.drawArc(mProgressRect, -90, arcProgress, true, mProgressPaint);
            postInvalidate();
        } else {
            // animationEnded fires on every draw that finds the wedge settled, including redraws
            // not caused by setProgress.
            arcProgress = maxProgress;
            if(feedArcListener!=null){
                feedArcListener.animationEnded(maxProgress);
            }
            canvas.drawArc(mProgressRect, -90, maxProgress, true, mProgressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are never consumed, so the wedge cannot be dragged.
        return false;
    }

    @Override
    public void setProgress(@IntRange(from = 0, to = 360) int progValue) {
        Log.d(TAG, "setProgress " + progValue);
        // Requires a listener set beforehand. It receives the old target, 0 on the first call;
        // setProgress(72) then setProgress(144) reports 0 and then 72.
        feedArcListener.showNextItem(maxProgress);
        maxProgress = progValue;
        postInvalidate();
    }

    public void setFeedArcListener(FeedArcListener onAnimationEnd) {
        this.feedArcListener = onAnimationEnd;
    }
}
