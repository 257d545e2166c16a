/*
 * Returns |input − 1|, so input 0 gives 1 and 1 gives 0, running animations backwards.
 */
package com.draralix.musicsense.util.animation;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1f);
    }
}
