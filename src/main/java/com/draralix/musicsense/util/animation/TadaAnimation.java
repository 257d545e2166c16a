package com.draralix.musicsense.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class TadaAnimation {

    /**
     * The view shrinks to 90%, then grows to 110% and wobbles by 3 degrees either way, and ends at
     * its natural size and angle, over 1000 ms. The Animator is not started.
     */
    public static Animator animateTada(final View target) {
        AnimatorSet result = new AnimatorSet();
        result.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "rotation", 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f)
        );
        result.setDuration(1000);
        return result;
    }
}
