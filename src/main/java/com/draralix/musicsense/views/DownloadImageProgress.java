/*
 * Sets the inherited round progress color to white whose alpha grows with progress, then lets
 * ImageProgress handle the progress.
 */
package com.draralix.musicsense.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.draralix.musicsense.views.player.ImageProgress;

public class DownloadImageProgress extends ImageProgress {

    /**
     * @see android.view.View#View(Context)
     */
    public DownloadImageProgress(Context context) {
        super(context);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public DownloadImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public DownloadImageProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        int newProgress = progress * 7;
        // In integer math this is progress * 255 / 100: 50 gives 350 * 255 / 700 = 127, and 100
        // gives 255. The alpha stays within 0 to 255 only for progress 0 to 100. The color is set
        // before super so the update already uses it.
        roundProgressColor = Color.argb(newProgress * 255 / 700, 255, 255, 255);
        super.setProgress(progress);
    }
}
