/*
 * Puts a play/pause button over a cover image with a progress ring and maps a four-value State to
 * the icon, the button layout's visibility and the ring. Each state setter stores mState and calls
 * refreshState, which turns mState into views and syncs isPlayState. A tap flips isPlayState and
 * the icon, then toggles playback on the shared PlayerService if one exists, without changing
 * mState.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draralix.musicsense.R;

import ru.draralix.playercore.PlayerService;

public class CoverImageButton extends RelativeLayout implements View.OnClickListener {

    private BluredImageView mBackgroundImage;
    private ImageButton mButton;
    private RelativeLayout relativeLayout;

    /**
     * NONE hides the button layout unless isNoneForbidden is set, while NONE_WITH_BUTTON leaves
     * its visibility alone. Both show the play icon and hide the ring.
     */
    public enum State {
        NONE,
        PLAYING,
        PAUSED,
        NONE_WITH_BUTTON
    }

    private State mState = State.NONE;
    private boolean isNoneForbidden = false;
    /**
     * True while the pause icon is shown.
     */
    private boolean isPlayState = false;

    public CoverImageButton(Context context) {
        super(context);
        // With null attrs the style block is skipped, so the ring's stroke width is never set
        // here.
        init(null, 0);
    }

    public CoverImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, R.attr.coverImageStyle);
    }

    public CoverImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * callOnClick runs whichever listener is current, which after setCustomClickListener is no
     * longer onClick.
     */
    public void callClickOnButton() {
        mButton.callOnClick();
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        inflate(getContext(), R.layout.cover_image_view, this);
        mBackgroundImage = findViewById(R.id.song_item_image_blured);
        mButton = findViewById(R.id.song_item_play_button);

        mButton.setOnClickListener(this);

        relativeLayout = findViewById(R.id.song_button_layout);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CoverImageButton, defStyleAttr, 0);

            // It defaults to 2 px.
            int progressWidth = a.getDimensionPixelOffset(R.styleable.CoverImageButton_progressWidth, 2);

            // getDimensionPixelOffset truncates the dimension to whole pixels before it becomes
            // the ring's stroke width.
            mBackgroundImage.setStrokeWidth(progressWidth);

            a.recycle();
        }

        // Runs with mState NONE and isNoneForbidden false, so the button layout starts hidden and
        // the ring off.
        refreshState();
    }

    public void setCustomClickListener(View.OnClickListener clickListener) {
        mButton.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        // Only the local icon and flag change; mState stays, so the next refreshState redraws from
        // mState and may undo this flip.
        isPlayState = !isPlayState;
        mButton.setImageResource(isPlayState ? R.drawable.pause_mini : R.drawable.play_mini);
        PlayerService service = PlayerService.getSharedService();
        if (service != null) {
            service.togglePlayPause();
        }
    }

    /**
     * Takes effect at the next refreshState in NONE; setting it does not refresh by itself.
     */
    public void setNoneForbidden(boolean state){
        this.isNoneForbidden = state;
    }

    public ImageButton getButton() {
        return mButton;
    }

    public BluredImageView getBackgroundImageView() {
        return mBackgroundImage;
    }

    public void setPlayed(boolean state) {
        if (state) mState = State.PLAYING;
        else mState = State.PAUSED;

        refreshState();
    }

    public void setPlaying() {
        mState = State.PLAYING;
        refreshState();
    }

    public void setPaused() {
        mState = State.PAUSED;
        refreshState();
    }

    public void setUnused() {
        mState = State.NONE;
        refreshState();
    }

    public void setNoneWithButton() {
        mState = State.NONE_WITH_BUTTON;
        refreshState();
    }

    /**
     * Progress 0 still draws the full background ring with an empty arc, unlike -1, which hides
     * both.
     */
    public void cleanProgress() {
        mBackgroundImage.setProgress(0);
    }

    private void refreshState() {
        switch (this.mState) {
            case PLAYING:
                relativeLayout.setVisibility(View.VISIBLE);
                isPlayState = true;
                mButton.setImageResource(R.drawable.pause_mini);
                break;
            case PAUSED:
                relativeLayout.setVisibility(View.VISIBLE);
                isPlayState = false;
                mButton.setImageResource(R.drawable.play_mini);
                break;
            case NONE:
                // When forbidden, the visibility is left as it was rather than forced visible.
                if(isNoneForbidden == false)
                    relativeLayout.setVisibility(View.GONE);
                isPlayState = false;
                mButton.setImageResource(R.drawable.play_mini);
                // -1 makes the ring's angle negative, so no ring is drawn.
                mBackgroundImage.setProgress(-1);
                break;
            case NONE_WITH_BUTTON:
                isPlayState = false;
                mButton.setImageResource(R.drawable.play_mini);
                mBackgroundImage.setProgress(-1);
                break;
        }
    }

    public boolean isPlayState() {
        return isPlayState;
    }

    public void setIsPlayState(boolean isPlayState){
        this.isPlayState = isPlayState;
    }

}
