/*
 * Builds an unstarted 1200 ms set that fades the view in while both scales go 0.3 → 1.05 → 0.9 →
 * 1, an overshoot then undershoot; the caller must start it.
 */
package com.draralix.musicsense.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class BounceInAnimator {

    public static Animator animateBounceIn(final View target) {
        AnimatorSet result = new AnimatorSet();
        result.playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.05f, 0.9f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.05f, 0.9f, 1f)
        );
        result.setDuration(1200);
        return result;

    }

}
