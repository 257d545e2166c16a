/*
 * A mini-player bar is bound with ButterKnife to mini_player_view and shows title, artist, a
 * progress bar and a play/pause icon. Taps on the icon's frame toggle play/pause on the shared
 * PlayerController. The more button and the text block share a caller-supplied listener.
 * animateView drives a transition with a fraction from 0 to 1: it fades the text, icon, progress
 * and background and rotates the more button. Content comes either from tryToPopulateView, which
 * reads the controller, or from the plain setters. The QueueAdapterCallback methods do nothing,
 * and isInFavorites returns false.
 */
package com.draralix.musicsense.views.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.favorites.FavoritesAdapter;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class FloatingPlayerView extends FrameLayout implements QueueAdapterCallback {
    private static final String TAG = FloatingPlayerView.class.getSimpleName();
    @BindView(R.id.song_item_image)
    ImageView mPlay;
    @BindView(R.id.song_item_title)
    FontedTextView mTitle;
    @BindView(R.id.song_item_subtitle)
    FontedTextView mSubtitle;
    @BindView(R.id.song_item_more)
    RotateImageButton mMore;
    @BindView(R.id.song_text_layout)
    LinearLayout mLayout;
    @BindView(R.id.mini_player_progress)
    ProgressBar mProgress;
    @BindView(R.id.frameLayout)
    FrameLayout mFrameLayout;

    /**
     * Mirrors the last setPlaying value and picks the icon.
     */
    private boolean isPlayState = false;

    View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null controller makes the tap do nothing rather than crash.
            PlayerController playerController = App.getPlayerController();
            if (playerController != null) {
                playerController.togglePlayPause();
            }
        }
    };

    public FloatingPlayerView(Context context) {
        super(context);
        init();
    }

    public FloatingPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflation precedes bind so the ids exist. Any click listener, even an empty one, makes the
     * root clickable, so taps on uncovered parts stop here instead of reaching views behind it.
     */
    private void init() {
        inflate(getContext(), R.layout.mini_player_view, this);
        ButterKnife.bind(this);
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selector_color));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setPlayClick();
    }

    public void setMoreClick(OnClickListener moreClick) {
        // The text block and the more button get the same listener, so both act as one target.
        mLayout.setOnClickListener(moreClick);
        mMore.setOnClickListener(moreClick);
    }

    public void setPlayClick() {
        mFrameLayout.setOnClickListener(listener);
    }

    /**
     * ProgressBar clamps the value to its own range from 0 to its max.
     */
    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setPlaying(boolean isPlaying) {
        isPlayState = isPlaying;
        mPlay.setImageResource(isPlayState ? R.drawable.pause_mini : R.drawable.play_mini);
    }

    /**
     * v runs from 0 to 1. At 0.25, text, icon and progress get alpha 0.75 and the background alpha
     * becomes (int)(100 * 0.75) = 75. The background alpha never exceeds 100, and it relies on the
     * colour drawable set in init. At exactly 1 the icon is removed with GONE, and any other value
     * makes it visible again.
     */
    public void animateView(float v) {
        Log.d("AnimView", "" + v);
        if (v != 1 && !mPlay.isShown()) {
            mPlay.setVisibility(View.VISIBLE);
        }
        mMore.setRotateAngle(v);
        mLayout.setAlpha(1 - v);
        mPlay.setAlpha(1 - v);
        if (v == 1) {
            mPlay.setVisibility(View.GONE);
        }
        mProgress.setAlpha(1 - v);
        getBackground().setAlpha((int) (100 * (1 - v)));
    }

    public void tryToPopulateView() {
        // Assumes the controller is non-null; with no selected item the old title and subtitle
        // stay while the icon still updates.
        MusicFeed mf = App.getPlayerController().getSelectedItem();
        if (mf != null) {
            mTitle.setText(mf.getTitle());
            mSubtitle.setText(mf.getArtist());
        }
        setPlaying(App.getPlayerController().isPlaying());
    }

    public void setSubtitle(String mSubtitle) {
        this.mSubtitle.setText(mSubtitle);
    }

    public void setTitle(String mTitle) {
        this.mTitle.setText(mTitle);
    }

    @Override
    public void onAddToFavouritesClick(MusicFeedViewHolder vh) {

    }

    @Override
    public boolean isInFavorites(MusicFeed musicFeed) {
        return false;
    }

    @Override
    public void onGenerateClick(MusicFeedViewHolder vh) {

    }

    @Override
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {

    }

    @Override
    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {

    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {

    }

    @Override
    public void onFavouritesSwapped(boolean isEmpty) {

    }

    public interface OnFloatingViewClickNotifier{
        void onViewClick();
    }
}
