/*
 * Builds unstarted pulse animators that scale a view on both axes at once. The general path builds
 * each axis with prepareAnimation, using 0.9 and 1.04 by default. The player path uses
 * prepareAnimationForPlayer with 0.9 and 1.08. Both join the X and Y animators in one AnimatorSet
 * for the caller to start, and keep no state between calls.
 */
package com.draralix.musicsense.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

public class PulseAnimation {

    public static final String CIRCLE_SCALE_X_PROPERTY = "scaleX";
    public static final String CIRCLE_SCALE_Y_PROPERTY = "scaleY";

    /**
     * Prepare the animators for the pulse
     * <p>
     * Takes in a {@link android.view.View} (the view you want to perform the
     * pulse animation on) and animates it towards the default min and max
     * scale values.
     *
     * @param animatedView The view you want to animate
     */
    public Animator preparePulseAnimation(View animatedView) {
        return preparePulseAnimation(animatedView, 0.9f, 1.04f);
    }

    public Animator preparePulseAnimation(View animatedView, float scaleToMin, float scaleToMax) {
        Animator animatorForScaleX = prepareAnimation(animatedView, CIRCLE_SCALE_X_PROPERTY, scaleToMin, scaleToMax);
        Animator animatorForScaleY = prepareAnimation(animatedView, CIRCLE_SCALE_Y_PROPERTY, scaleToMin, scaleToMax);
        AnimatorSet pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(animatorForScaleX, animatorForScaleY);
        return pulseAnimator;
    }

    public Animator preparePulseAnimationForPlayer(View animatedView) {
        float scaleToMin = 0.9f;
        float scaleToMax = 1.08f;
        Animator animatorForScaleX = prepareAnimationForPlayer(animatedView, CIRCLE_SCALE_X_PROPERTY, scaleToMin, scaleToMax);
        Animator animatorForScaleY = prepareAnimationForPlayer(animatedView, CIRCLE_SCALE_Y_PROPERTY, scaleToMin, scaleToMax);
        AnimatorSet pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(animatorForScaleX, animatorForScaleY);
        return pulseAnimator;

    }

    public Animator prepareAnimationForPlayer(View animatedView, String name, float scaleToMin, float scalToMax) {
        // The four keyframes 1, min, max, 1 split the 670 ms into three equal fractions.
        // DecelerateInterpolator makes the early part pass quickest, so with 0.9 and 1.08 the view
        // dips to 0.9 fast and settles back to 1 slowly.
        Animator firstBounce = ObjectAnimator.ofFloat(animatedView, name, 1, scaleToMin, scalToMax, 1.0f);
        firstBounce.setDuration(670);
        firstBounce.setInterpolator(new DecelerateInterpolator());
        return firstBounce;
    }

    public Animator prepareAnimation(View animatedView, String name, float scaleToMin, float scalToMax) {
        AnimatorSet animation = new AnimatorSet();
        // CycleInterpolator(1) maps the fraction to one sine period. This 1 → 0.9 animator
        // therefore reaches 0.9 at a quarter of the 470 ms, swings to 1.1 at three quarters and
        // ends back at 1. The second animator swings the same way around its max.
        Animator firstBounce = ObjectAnimator.ofFloat(animatedView, name, 1, scaleToMin);
        firstBounce.setDuration(470);
        firstBounce.setInterpolator(new CycleInterpolator(1.0f));
        Animator secondBounce = ObjectAnimator.ofFloat(animatedView, name, 1, scalToMax);
        secondBounce.setDuration(470);
        secondBounce.setInterpolator(new CycleInterpolator(1.0f));

        animation.playSequentially(firstBounce, secondBounce);
        return firstBounce;
    }
}
