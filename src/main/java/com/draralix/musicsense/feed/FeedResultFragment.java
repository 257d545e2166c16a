/*
 * Shows the generation result screen over the feed and plays its entrance sequence. onCreateView
 * starts three animations at once: the main layout's background and the status bar each shift
 * color over 800 ms, while the main layout fades in over 350 ms. When the fade ends, the title
 * bounces in and the stars fade in over 1200 ms. When the bounce ends, each star plays a tada
 * effect after its own delay. onDestroyView clears the bound views, so callbacks that can outlive
 * the view check them for null first.
 */
package com.draralix.musicsense.feed;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.util.animation.BounceInAnimator;
import com.draralix.musicsense.util.animation.TadaAnimation;
import com.draralix.musicsense.views.withfont.FontedButton;

public class FeedResultFragment extends Fragment {

    private static final String TAG = FeedResultFragment.class.getName();

    private final static int DURATION_ALPHA_ANIMATION = 350;
    private final static int DURATION_COLOR_ANIMATION = 800;

    private Unbinder unbinder;
    @BindView(R.id.generate_start_listening)
    FontedButton mListeningButton;
    @BindView(R.id.generate_main_layout)
    RelativeLayout mMainLayout;
    @BindView(R.id.generate_main_content)
    RelativeLayout mMainContent;
    @BindView(R.id.stars_layout)
    RelativeLayout mStarsLayout;
    @BindView(R.id.generate_cool_title)
    View mCoolView;

    /**
     * Adds the fragment over the generate_result_frame container rather than replacing what is
     * there, and puts it on the back stack so Back removes it. commitAllowingStateLoss lets this
     * run after the activity has saved its state, at the cost of the transaction not being kept in
     * that state.
     */
    public static void showFragment(AbstractFeed activity) {
        FeedResultFragment resultFragment = new FeedResultFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.generate_result_frame, resultFragment, TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View vi = inflater.inflate(R.layout.fragment_generation_result, container, false);
        // Binding must come before the animations start, since all three use the bound views.
        unbinder = ButterKnife.bind(this, vi);
        // Stays hidden until the bounce animation starts.
        mCoolView.setVisibility(View.INVISIBLE);
        startBgAnimation();
        startStatusAnimation();
        startAlphaAnimation();
        return vi;
    }

    private void startBgAnimation() {
        int colorFrom = ContextCompat.getColor(getContext(), R.color.feed_preferences_color);
        int colorTo = ContextCompat.getColor(getContext(), R.color.generate_button_text_color);
        // ArgbEvaluator blends each color channel separately, so the background passes smoothly
        // between the two colors.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(DURATION_COLOR_ANIMATION);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animator can keep updating after onDestroyView has cleared this field.
                if (mMainLayout != null) {
                    mMainLayout.setBackgroundColor((int) animator.getAnimatedValue());
                }
            }
        });
        colorAnimation.start();
    }

    private void startStatusAnimation() {
        int colorFrom = ContextCompat.getColor(getContext(), R.color.feed_preferences_color_status);
        int colorTo = ContextCompat.getColor(getContext(), R.color.generate_result_color_statusbar);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(DURATION_COLOR_ANIMATION);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // setStatusBarColor exists only from Lollipop on, hence the version check. The
                // window must draw system bar backgrounds and drop the translucent status flag for
                // the color to show. The flags are set again on every frame, which changes nothing
                // after the first.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && getActivity() != null) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor((int) animator.getAnimatedValue());
                }
            }
        });
        colorAnimation.start();
    }

    private void startBounceInAnimation() {
        Animator animator = BounceInAnimator.animateBounceIn(mCoolView);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the title only as the bounce begins, so it does not appear at full size
                // first.
                mCoolView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bounce can end after onDestroyView has unbound the stars layout.
                if (mStarsLayout != null) {
                    startStarsAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void startStarsAlphaAnimation() {
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        // fillAfter keeps the stars at full opacity once the fade ends.
        a.setFillAfter(true);
        a.setDuration(1200);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStarsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mStarsLayout.startAnimation(a);
    }

    /**
     * Start delays in milliseconds, indexed by star position; startStarsAnimation reads one per
     * child, so the stars layout can hold at most ten children.
     */
    int[] delays = new int[]{200, 0, 300, 400, 100, 300, 50, 500, 0, 800};

    private void startStarsAnimation() {
        // Each star gets its own animator, so the staggered delays make them pulse out of step.
        for (int i = 0; i < mStarsLayout.getChildCount(); i++) {
            View childAt = mStarsLayout.getChildAt(i);
            Animator tada = TadaAnimation.animateTada(childAt);
            tada.setStartDelay(delays[i]);
            tada.start();
        }
    }

    private void startAlphaAnimation() {
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setFillAfter(true);
        a.setDuration(DURATION_ALPHA_ANIMATION);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade can end after onDestroyView has unbound the views it hands on to.
                if (mCoolView != null) {
                    startBounceInAnimation();
                    startStarsAlphaAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts the rest of the sequence: the bounce and the stars begin only from this fade's
        // end callback.
        mMainLayout.startAnimation(a);
    }

    @OnClick(R.id.generate_start_listening)
    void startListening() {
        CoreActivity.start(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields that the animation callbacks test for null; unbinding twice
        // would throw.
        unbinder.unbind();
    }
}
