/*
 * Builds ready-made view animations: scale pulses, fades and a slide-out. Most prepare methods
 * create a view Animation, attach it with setAnimation and return it, leaving the start and any
 * listeners to the caller. prepareTranslateAndHideAnimation instead returns a
 * ViewPropertyAnimator, and playClickPulseAnimation builds an Animator through PulseAnimation and
 * starts it at once. Durations are millisecond constants declared further down.
 */
package com.draralix.musicsense.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.draralix.musicsense.util.animation.PulseAnimation;

public class AnimationUtil {



    public static Animation preparePulseAnimation(View animationView) {
        // The pivot comes from the view's current pixel size by integer division: a width of 101
        // gives 50, and before layout a zero size puts the pivot at the top-left corner. The view
        // shrinks to 90% and back, 1000 ms each way, so one cycle lasts 2000 ms and repeats
        // forever.
        Animation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, animationView.getWidth()/2, animationView.getHeight()/2);
        animation.setDuration(PULSE_ANIMATION_ONE_WAY_DURATION);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationView.setAnimation(animation);
        return animation;
    }

    public static Animation prepareHideAnimation(View animationView) {
        Animation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(HIDE_ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the final alpha of 0, so the view stays invisible after the fade; the
        // show variant likewise stays fully opaque.
        animation.setFillAfter(true);
        animationView.setAnimation(animation);
        return animation;
    }

    public static Animation prepareShowAnimation(View animationView) {
        Animation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(SHOW_ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animationView.setAnimation(animation);
        return animation;
    }

    public static ViewPropertyAnimator prepareTranslateAndHideAnimation(View animationView) {
        // translationXBy slides the view right by its own current width, added to any existing
        // translation, while it fades over 700 ms; a ViewPropertyAnimator starts on its own
        // without a start call.
        ViewPropertyAnimator viewPropertyAnimator = animationView.animate()
                .alpha(0f)
                .translationXBy(animationView.getWidth())
                .setDuration(TRANSLATE_AND_HIDE_SET_DURATION)
                .setInterpolator(new AccelerateInterpolator());
        return viewPropertyAnimator;
    }

    public static Animation prepareShowAndPulseAnimation(View animationView) {
        // Grows once from 85% to full size over 500 ms with no repeat.
        Animation animation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, animationView.getWidth()/2, animationView.getHeight()/2);
        animation.setDuration(PULSE_ANIMATION_SINGLE_DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        animationView.setAnimation(animation);
        return animation;
    }

    public static Animation preparePulseAlphaAnimation(View animationView) {
        // Fades in over 700 ms and back out, a 1400 ms cycle repeated forever.
        Animation animation = new AlphaAnimation(0, 1.0f);
        animation.setDuration(PULSE_ALPHA_ANIMATION_SINGLE_DURATION);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animationView.setAnimation(animation);
        return animation;
    }

    private static final int TRANSLATE_AND_HIDE_SET_DURATION = 700;
    private static final int PULSE_ANIMATION_ONE_WAY_DURATION = 1000;
    private static final int PULSE_ANIMATION_SINGLE_DURATION = 500;
    private static final int PULSE_ALPHA_ANIMATION_SINGLE_DURATION = 700;
    private static final int HIDE_ANIMATION_DURATION = 800;
    private static final int SHOW_ANIMATION_DURATION = 400;

    public static void playClickPulseAnimation(View view ) {
        // Any view Animation attached by the methods above is cleared first so it does not run
        // alongside the Animator started below.
        view.clearAnimation();
        PulseAnimation animation = new PulseAnimation();
        Animator anim = animation.preparePulseAnimation(view,  0.96f, 1.02f);
        anim.start();
    }

}
