/*
 * Binds one song to a QueueViewHolder layout that has a large image, a like toggle with count, and
 * a playback cover. attachData writes the user id onto the song, draws the likes, marks the cover
 * playing or paused from the player controller and loads the large image. A cover tap controls the
 * shared PlayerService directly when the song is already selected and otherwise goes to the
 * callback's onItemClick. A like tap sends a request and changes the count locally at once, and an
 * image tap opens SongFragment through the callback's activity.
 */
package com.draralix.musicsense.songpage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.queue.QueueViewHolder;
import com.draralix.musicsense.social.news.NewsAdapterCallback;
import com.draralix.musicsense.util.SocialLikeUtil;
import com.draralix.musicsense.views.withfont.FontedTextView;

import ru.draralix.playercore.PlayerService;

public class SongHolder extends QueueViewHolder {
    @BindView(R.id.song_item_image_big)
    ImageView squareImageView;
    @BindView(R.id.song_item_text_layout)
    LinearLayout textLayout;
    @BindView(R.id.item_like_image)
    ImageView mLikeImage;
    @BindView(R.id.item_like_count)
    FontedTextView mLikeCount;

    protected DisplayImageOptions mNewsImageOptions;
    protected String userID = "";

    public SongHolder(View rootView, QueueAdapterCallback adapterCallback) {
        super(rootView, adapterCallback);

    }

    @Override
    public void onSongChanged(MusicFeed musicFeed, int position) {

    }

    public void attachData(MusicFeed musicFeed, String userId) {
        // The user id is written into the MusicFeed itself, so the caller's object carries it
        // afterwards.
        userID = userId;
        musicFeed.userId = userID;

        // super.attachData must run first because the code below reads mf and imvCover.
        super.attachData(musicFeed);
        showLikes(musicFeed);

        // Listening is started only when this song is the one currently playing.
        if(App.getPlayerController().isSongPlaying(musicFeed)){
            imvCover.setPlaying();
            startListening();
        } else {
            imvCover.setPaused();
        }
        imvCover.setCustomClickListener(listener);

        // The options cache in memory and on disk, clear the view before each load, and show the
        // news cover both for an empty URI and while loading.
        mNewsImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .showImageForEmptyUri(mf.getNewsCover())
                .showStubImage(mf.getNewsCover())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//to take less memory
                .build();
        loadImage(squareImageView, mf.getImageLarge(), mf.getImageMedium(), mNewsImageOptions,
                null, mf.getNewsCover());

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no shared PlayerService the tap is ignored and the cover stays as it was.
            PlayerService playerService = PlayerService.getSharedService();
            if (playerService == null) {
                return;
            }
            MusicFeed currentSelItem = playerService.getSelectedItem();
            // Listening and the playing cover are set before branching, so even a tap handed to
            // the callback shows playing at once.
            startListening();
            imvCover.setPlaying();
            if(currentSelItem != null && currentSelItem.equals(mf)){
                // setPlayed receives the playing state from before togglePlayPause flips it.
                imvCover.setPlayed(playerService.isPlaying());
                playerService.togglePlayPause();
            } else {
                // The callback is held behind a reference read with get(); if it is null or
                // cleared, a tap on a different song changes only the cover.
                if(mAdapterCallback != null && mAdapterCallback.get() != null) {
                    mAdapterCallback.get().onItemClick(mf, getAdapterPosition());
                }
            }
        }
    };

    private void showLikes(MusicFeed item) {
        changeLikeState(item.socialLiked);
        String numberText = SocialLikeUtil.getNumberText(item.socialLikesCount);
        mLikeCount.setText(numberText);
    }

    private void changeLikeState(boolean liked) {
        mLikeImage.setImageResource(liked ? R.drawable.social_like_full : R.drawable.social_like);
    }

    /**
     * Both handlers are empty, so the server's reply never changes the like state that socialLike
     * already set locally.
     */
    final ConnectionCallback<JsonObject> callbackLike = new ConnectionCallback<JsonObject>() {
        @Override
        public void success(JsonObject responseEntity) {
        }

        @Override
        public void error(String message) {
        }
    };

    @OnClick(R.id.item_like_layout)
    public void socialLike() {

        // Example: liked with a count of 10 sends the dislike request, sets the count to 9, clears
        // socialLiked and redraws the empty heart, all without waiting for a response.
        if (mf.socialLiked) {
            RequestUtil.MusicFeed.
                    withTag(TAG).
                    socialDisLikeSong(mf.songID, userID, callbackLike);
            mf.socialLikesCount--;

        } else {
            RequestUtil.MusicFeed.
                    withTag(TAG).
                    socialLikeSong(mf.songID, userID, callbackLike);
            mf.socialLikesCount++;
        }
        mf.socialLiked = !mf.socialLiked;
        showLikes(mf);
    }

    @OnClick(R.id.song_item_image_big)
    public void openSongFragment() {
        Context context = null;
        if(mAdapterCallback != null && mAdapterCallback.get() != null) {
            // The callback must also be a NewsAdapterCallback, or this cast throws
            // ClassCastException.
            context = ((NewsAdapterCallback)mAdapterCallback.get()).getActivity();
        }
        if(context != null) {
            SongFragment.start(context, mf, userID);
        }
    }

    public void setImageClickable(boolean clickable) {
        this.squareImageView.setClickable(clickable);
    }

    public void releaseData() {
        userID = null;
        mDisplayImageOptions = null;
    }
}
