/*
 * Base fragment for a drop-down history panel. It binds a list, a progress bar and a background
 * layout, and animates opening and closing together. rotateAnimation turns the activity's small
 * arrow about its centre. Over the same 300 ms the background fades between transparent and the
 * history colour, and the list plays an in or out animation. A tap on the background is passed on
 * as a click on the toolbar title view. Views are bound in onCreateView and released in
 * onDestroyView, so the fade listener skips a cleared background view.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;

public class DropDownFragment extends CoreFragment {
    @BindView(R.id.history_recycler_view)
    public RecyclerView historyRecyclerView;
    /**
     * Holds the most recent arrow rotation; endAnimations cancels it.
     */
    private RotateAnimation anim;

    /**
     * Set by the first closing call (finish of 0) and never cleared, so only that first close on
     * an instance animates. Opening calls ignore it.
     */
    private boolean isClosed = false;
    private Unbinder unbinder;
    /**
     * Drives the background colour fade for the most recent rotateAnimation call.
     */
    private ValueAnimator valueAnimator;

    @BindView(R.id.history_recycler_load_progress)
    ProgressBar progressBar;
    @BindView(R.id.history_bg_view)
    RelativeLayout relativeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_feed_history, container, false);
        // Fills the three @BindView fields from v and keeps the returned Unbinder so onDestroyView
        // can clear them.
        unbinder = ButterKnife.bind(this, v);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coreActivity != null) {
                    coreActivity.toolbarTitleView.callOnClick();
                }
            }
        });
        return v;
    }

    /**
     * Stops both animations of the last rotateAnimation call. end() jumps the fade to its final
     * colour through the update listener, while the rotation is cancelled. Does nothing unless
     * both animations have been created.
     */
    public void endAnimations() {
        if (anim != null && valueAnimator != null) {
            anim.cancel();
            valueAnimator.end();
        }
    }

    /**
     * Opening is called as (0, 90): the arrow turns from 0 to 90 degrees, the list plays the in
     * animation, and the background fades from transparent (colour 0) to history_bg_color. Closing
     * as (90, 0) plays the out animation and fades back. Any other start plays no list animation
     * and fades as closing does.
     */
    public void rotateAnimation(float start, float finish) {
        // A finish of 0 counts as closing; a second close on the same instance returns before
        // anything is animated.
        if (finish == 0) {
            if (isClosed) {
                return;
            }
            isClosed = true;
        }
        try {
            anim = new RotateAnimation(start, finish,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the arrow at the finish angle after the animation ends instead of snapping
            // back.
            anim.setFillAfter(true);
            anim.setDuration(300);
            if (coreActivity != null) {
                coreActivity.smallArrowQueue.startAnimation(anim);
            }
            final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            final int colorSecond = ContextCompat.getColor(App.get(), R.color.history_bg_color);
            // The fraction 0..1 is turned into a colour by argbEvaluator in the listener below,
            // over the same 300 ms as the arrow.
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(300);
            if (start == 0) {
                Animation inAnimation = AnimationUtils.loadAnimation(coreActivity, R.anim.history_in_animation);
                historyRecyclerView.startAnimation(inAnimation);
            }
            if (start == 90) {
                Animation outAnimation = AnimationUtils.loadAnimation(coreActivity, R.anim.history_out_animation);
                historyRecyclerView.startAnimation(outAnimation);
            }
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = ((Float) (animation.getAnimatedValue()));
                    // The listener can fire after onDestroyView has unbound relativeLayout, so a
                    // null view is skipped.
                    if (relativeLayout != null) {
                        if (start == 0) {
                            relativeLayout.setBackgroundColor((int) argbEvaluator.evaluate(value, 0, colorSecond));
                        } else {
                            relativeLayout.setBackgroundColor((int) argbEvaluator.evaluate(value, colorSecond, 0));
                        }
                    }
                }
            });
            valueAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls historyRecyclerView, progressBar and relativeLayout; a second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
    }

}
