/*
 * Renders a queue row that lets the user rate a music feed with stars and then either send that
 * rating or open a feedback dialog. attachData wires a shared touch listener and the rating and
 * button listeners. The first rating change runs startFirstClickAnim, which expands the row and
 * reveals the buttons, and every later change only updates the mark text. The OK button sends
 * currentRating to the server and plays startClickAnim, which fades the stars out and slides a
 * thanks message in. The public isTouched and isClicked flags record user interaction for any code
 * that holds this holder.
 */
package com.draralix.musicsense.queue;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.util.animation.ResizeAnimation;
import com.draralix.musicsense.util.animation.ReverseInterpolator;
import com.draralix.musicsense.views.withfont.FontedButton;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class QueueFeedViewHolder extends QueueViewHolder {

    /**
     * Fully qualified class name, passed to withTag when the rate request is sent.
     */
    private static final String TAG = QueueFeedViewHolder.class.getName();

    /**
     * Cleared by startFirstClickAnim and startAnimGone and never set back to true here, so the
     * expand animation runs at most once per holder instance, even when the holder is bound to
     * another feed.
     */
    private boolean isFirstChange = true;

    /**
     * Set to true by both the OK and feedback buttons, even when OK is pressed with no rating;
     * nothing here resets it.
     */
    public boolean isClicked = false;

    /**
     * Whole-star rating taken from the bar; 0 means nothing is chosen yet, and then the OK button
     * sends nothing.
     */
    private int currentRating = 0;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the rating frame or the rating
     * bar.
     */
    public boolean isTouched = false;

    RatingBar ratingBar;
    RelativeLayout resizeLayout;
    LinearLayout linearLayout;
    FontedTextView mTextMark;
    FontedButton fontedButton;
    FontedButton feedbackButton;
    FontedTextView mTextThanks;
    FrameLayout mFrameWithRate;

    /**
     * Shared by the frame and the rating bar; it only tracks the press state and decides whether
     * the event is consumed.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("SwipeEnableInfo", event.getAction() + "");
            // Other actions, such as ACTION_MOVE, leave isTouched unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouched = false;
                    break;
            }
            // The rating bar still needs the event to change its rating
            if (v instanceof RatingBar) {
                return false;
            } else {
                // Returning true consumes the frame's events, so the frame's own touch handling
                // does not run and the gesture counts as handled there.
                return true;
            }
        }
    };

    /**
     * Every id below must exist in the row layout; a missing one leaves its field null, and the
     * first use in attachData or an animation then fails.
     */
    public QueueFeedViewHolder(View itemView, QueueAdapterCallback adapterCallback) {
        super(itemView, adapterCallback);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        resizeLayout = (RelativeLayout) itemView.findViewById(R.id.feed_rate_sizing_layout);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.rate_buttons_layout);
        mTextMark = (FontedTextView) itemView.findViewById(R.id.text_mark);
        fontedButton = (FontedButton) itemView.findViewById(R.id.ok_button);
        feedbackButton = (FontedButton) itemView.findViewById(R.id.feedback_button);
        mTextThanks = (FontedTextView) itemView.findViewById(R.id.text_thanks);
        mFrameWithRate = (FrameLayout) itemView.findViewById(R.id.frame_with_rate);
    }

    /**
     * Resets only the visible stars and the mark text to the bare dash; currentRating,
     * isFirstChange and the row size are left as they are.
     */
    public void clearAnim() {
        ratingBar.setRating(0);
        mTextMark.setText("\u2014 ");
    }

    @Override
    public void attachData(MusicFeed mf) {
        super.attachData(mf);
        // Hidden on each bind so a thanks message from an earlier rating does not show on the
        // rebound row.
        mTextThanks.setVisibility(View.GONE);
        mFrameWithRate.setOnTouchListener(onTouchListener);
        ratingBar.setOnTouchListener(onTouchListener);
        // A new listener replaces the previous one on each bind, so only the current bind reacts
        // to rating changes.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The first change expands the row; after that isFirstChange is false and only the
                // mark text changes.
                if (isFirstChange) {
                    startFirstClickAnim(false);
                }
                // The cast drops the fraction, e.g. a rating of 3.5 gives 3.
                currentRating = (int) rating;
                // A rating below 1 leaves the mark text as it is, because changeTextMark only maps
                // 1 to 5.
                if (currentRating > 0) {
                    changeTextMark(currentRating);
                }
            }
        });
        fontedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                // Pressing OK with no rating only sets isClicked; no animation runs and no request
                // is sent.
                if (currentRating > 0) {

                    // The thanks animation starts before the request and does not wait for its
                    // result.
                    startClickAnim();
                    // Sends the rating with the feed id stored in the app preferences; the
                    // callback only logs, so a failed request still leaves the thanks message on
                    // screen.
                    RequestUtil.MusicFeed.withTag(TAG).sendRateFeedBack("",
                            currentRating,
                            App.getPrefs().getFeedID(),
                            "101020",
                            new ConnectionCallback<JsonObject>() {
                                @Override
                                public void success(JsonObject responseEntity) {
                                    Log.d("SuccessRate", responseEntity.toString());
                                }

                                @Override
                                public void error(String errorCode) {
                                    Log.d("ErrorRate", errorCode);
                                }
                            });

                }
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog is attempted, so isClicked is true even if no dialog can
                // be shown.
                isClicked = true;
                sendFeedBack();
            }
        });


    }

    public void sendFeedBack() {
        try {
            // Only a QueueActivity callback can reach the dialog; any other callback, or none,
            // makes the button do nothing.
            if (mAdapterCallback.get() != null && mAdapterCallback.get() instanceof QueueActivity) {
                // Any exception here, such as a failed cast of getActivity() to CoreActivity, is
                // caught and printed, so the press ends silently.
                CoreActivity coreActivity = (CoreActivity) ((QueueActivity) mAdapterCallback.get()).getActivity();
                // Passes currentRating, which is 0 when no star is chosen.
                coreActivity.showDialogFeedBack(currentRating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeTextMark(int mark) {
        // Only marks 1 to 5 map to a string; any other mark leaves resId at 0, for which getString
        // throws Resources.NotFoundException, so callers must keep mark in that range.
        int resId = 0;
        switch (mark) {
            case 1:
                resId = R.string.rate_very_bad;
                break;
            case 2:
                resId = R.string.rate_bad;
                break;
            case 3:
                resId = R.string.rate_normal;
                break;
            case 4:
                resId = R.string.rate_good;
                break;
            case 5:
                resId = R.string.rate_great;
                break;
        }
        String s = App.get().getResources().getString(resId);
        // E.g. mark 4 shows the dash, a space, then the rate_good text.
        mTextMark.setText("\u2014 " + s);
    }

    public void startClickAnim() {
        // Fades the whole rating area from opaque to transparent over 300 ms; setFillAfter keeps
        // it transparent after the end, though its visibility stays unchanged.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        resizeLayout.startAnimation(alphaAnimation);
        mTextThanks.setText(createText());
        // With a single target value the animator moves from the current translationY to the
        // thanks offset, starting 100 ms after the fade begins.
        ObjectAnimator animThanks = ObjectAnimator.ofFloat(mTextThanks, mTextThanks.TRANSLATION_Y,
                App.get().getResources().getDimensionPixelOffset(R.dimen.feed_rate_thanks_wil_be_better));
        animThanks.setDuration(300);
        animThanks.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The thanks text was hidden by attachData and only appears once the slide
                // actually starts.
                mTextThanks.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animThanks.setStartDelay(100);
        animThanks.start();

    }

    /**
     * Builds two lines: the thanks string, two spaces and two emoji, then a newline, four spaces
     * and the second string.
     */
    private String createText() {
        String textForView = App.get().getResources().getString(R.string.feed_rate_thanks);
        String emoji = new String(Character.toChars(0x2764));
        // This code point lies above U+FFFF, so Character.toChars returns a surrogate pair, which
        // the String constructor joins into one character.
        String emojiSecond = new String(Character.toChars(0x1f60d));
        textForView += "  " + emoji + emojiSecond + "\n";
        String textForViewSecond = App.get().getResources().getString(R.string.feed_rate_will_be_better);
        textForView += "    " + textForViewSecond;
        return textForView;
    }

    /**
     * Called here only with isReverse false; when it is true, every animation gets a
     * ReverseInterpolator and the start listeners hide the buttons and mark instead of showing
     * them.
     */
    private void startFirstClickAnim(final boolean isReverse) {
        // Resizes the rating area using the big and normal size dimensions over 500 ms, with the
        // result kept after the end by setFillAfter.
        ResizeAnimation resizeAnimation = new ResizeAnimation(resizeLayout,
                App.get().getResources().getDimensionPixelSize(R.dimen.feed_rate_big_size),
                App.get().getResources().getDimensionPixelSize(R.dimen.feed_rate_normal_size));
        resizeAnimation.setDuration(500);
        resizeAnimation.setFillAfter(true);
        if (isReverse) {
            resizeAnimation.setInterpolator(new ReverseInterpolator());
        }
        resizeLayout.startAnimation(resizeAnimation);
        // Cleared as soon as the animation is scheduled, so rating changes while it runs do not
        // start it again.
        isFirstChange = false;

        // The buttons fade in over 500 ms after a 300 ms offset and are made visible only when the
        // fade starts, so they do not appear before it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isReverse) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (isReverse) {
            alphaAnimation.setInterpolator(new ReverseInterpolator());
        }
        linearLayout.startAnimation(alphaAnimation);

        // Each single-value ObjectAnimator moves from the view's current translationY to the given
        // offset, so once a view sits at its offset, running this again moves it no further.
        ObjectAnimator animMove = ObjectAnimator.ofFloat(ratingBar, ratingBar.TRANSLATION_Y,
                App.get().getResources().getDimensionPixelOffset(R.dimen.feed_rate_rate_margin_end));
        animMove.setDuration(500);
        animMove.setStartDelay(100);

        ObjectAnimator animMark = ObjectAnimator.ofFloat(mTextMark, mTextMark.TRANSLATION_Y,
                App.get().getResources().getDimensionPixelOffset(R.dimen.feed_rate_mark_margin));
        // The mark text slides for 300 ms while the stars take 500 ms, both after a 100 ms delay.
        animMark.setDuration(300);
        animMark.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isReverse) {
                    mTextMark.setVisibility(View.INVISIBLE);
                } else {
                    mTextMark.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animMark.setStartDelay(100);
        if (isReverse) {
            animMove.setInterpolator(new ReverseInterpolator());
            animMark.setInterpolator(new ReverseInterpolator());
        }
        animMove.start();
        animMark.start();

    }

    /**
     * Shrinks the rating area from the normal size to 0 over 500 ms, then sets it GONE at the end
     * so it no longer takes layout space.
     */
    public void startAnimGone() {
        ResizeAnimation resizeAnimation = new ResizeAnimation(resizeLayout,
                App.get().getResources().getDimensionPixelSize(R.dimen.feed_rate_normal_size),
                0);
        resizeAnimation.setDuration(500);
        resizeAnimation.setFillAfter(true);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resizeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resizeLayout.startAnimation(resizeAnimation);
        // Also clears isFirstChange, so a later rating change does not expand the collapsed area
        // again.
        isFirstChange = false;
    }

}
