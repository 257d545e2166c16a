/*
 * Drives the full player screen: play and next buttons, like, dislike and favourites, a seek arc
 * with time labels, a cover image that also shows buffering, and the mini player. It registers
 * with the app-wide PlayerController in onCreateView and unregisters in onDetach. Song changes,
 * play state and buffering arrive through those callbacks and refresh the title, cover and icons.
 * While playing, a Handler runnable reads the service's media player every 400 ms to move the seek
 * arc and time labels; pause, a seek drag and a stop in playback halt it. EventBus delivery runs
 * only between onResume and onPause.
 */
package com.draralix.musicsense.player;

import android.animation.Animator;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.EventAddToFavNotif;
import com.draralix.musicsense.events.UserNewsEventAdd;
import com.draralix.musicsense.holders.PlayingFromHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;
import com.draralix.musicsense.playlists.dialogChoose.DialogChoosePlaylist;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.social.likePage.LikePageDialog;
import com.draralix.musicsense.util.animation.PulseAnimation;
import com.draralix.musicsense.views.player.FloatingPlayerView;
import com.draralix.musicsense.views.player.ImageProgress;
import com.draralix.musicsense.views.player.LikedView;
import com.draralix.musicsense.views.player.PlayerView;
import com.draralix.musicsense.views.player.SeekArc;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

import ru.draralix.android.FFmpegMediaPlayer;
import ru.draralix.playerUtils.PlayerUtilities;
import ru.draralix.playercore.MediaPlayerWrapper;
import ru.draralix.playercore.PlayerService;

public class PlayerFragment extends Fragment implements PlayerControllerCallback, SeekArc.OnSeekArcChangeListener {
    public static final String TAG = PlayerFragment.class.getSimpleName();
    @BindView(R.id.player_frame)
     FrameLayout playerFrame;

    /**
     * Fields for the single shared Picasso callback: secondUrl is a fallback image tried after the
     * first load fails. clearData is called before each new load so an older song's fallback is
     * not retried.
     */
    private abstract class PicassoCallback implements Callback {
        public String secondUrl = null;
        public MusicFeed musicFeed = null;

        public void clearData() {
            secondUrl = null;
            musicFeed = null;
        }
    }

    @BindView(R.id.mini_player_view) FloatingPlayerView mMiniPlayer;
    @OnClick(R.id.player_play_btn)
    public void play() {
        // Flips the icon before togglePlayPause returns; onStateChanged later sets the icon to the
        // controller's real state.
        updatePlayBtnState(!btnState);
        startPlayingAnimation();
        mPlayerController.togglePlayPause();
    }

    @BindView(R.id.player_dislike) ImageView btnDislike;
    @OnClick(R.id.player_dislike)
    public void dislikeSong() {
        doAnimation(mNextAnimator, btnDislike);
        // Skipping and reloading the feed happen only when a song is selected, but the analytics
        // action below is sent either way.
        if(mPlayerController.getSelectedItem() != null) {
            App.getEventSender().dislikeCurrent();
            mPlayerController.playNext();
            mPlayerController.reinitCurrentFeedLoader();
        }
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_LIKE, AnalyticsHelper.DISLIKE_SONG_FROM_PLAYER);
    }

    @BindView(R.id.player_like) ImageView btnLike;
    @OnClick(R.id.player_like)
    public void likeSong() {
        doAnimation(mNextAnimator, btnLike);
        App.getEventSender().likeCurrent();
        // Shows the liked icon at once; changeLikeState resets it from musicFeed.isLiked on the
        // next song change or resume.
        btnLike.setImageResource(R.drawable.like_focused_new);
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_LIKE,AnalyticsHelper.LIKE_SONG_FROM_PLAYER);
    }

    @BindView(R.id.view_playing_from)
    RelativeLayout mFromLayout;
    private PlayingFromHolder fromHolder;

    @BindView(R.id.player_users_likes) LikedView mLikedView;
    @OnClick(R.id.player_like_layout)
    public void showLikeUsers(){
        // The shared service may not exist yet, so nothing opens until it does and a song is
        // selected; the dialog is keyed by that song's songID.
        if(PlayerService.getSharedService() != null) {
            MusicFeed musicFeed = PlayerService.getSharedService().getSelectedItem();
            if (musicFeed != null)
                LikePageDialog.create(musicFeed.songID).show(getFragmentManager(), LikePageDialog.TAG);
        }
    }

    /**
     * Forwards the panel's slide offset so the mini player can animate in step with the sliding
     * panel.
     */
    public void onPanelSlide(float slideOffset){
        mMiniPlayer.animateView(slideOffset);
    }
    private void updateLikeView(String currentId){
        // A null or empty id leaves the current liked-users view alone; otherwise pending requests
        // are cancelled before the new one runs.
        if(!TextUtils.isEmpty(currentId)) {
            mLikedView.cancelAllRequest();
            mLikedView.runRequest(currentId);
        }
    }

    @BindView(R.id.player_next) ImageButton nextTrackBtn;
    @OnClick(R.id.player_next)
    public void playNext() {
        // Shows the pause icon straight away, since the next track is expected to start playing.
        updatePlayBtnState(true);
        doAnimation(mNextAnimator, nextTrackBtn);
        mPlayerController.playNext();
    }

    public void updateFavouritesState(MusicFeed musicFeed) {
        MusicFeed current = PlayerService.getSharedService().getSelectedItem();
        // Applies only when the incoming feed is the song now selected, matched by songID. The
        // flag is copied into the service's own item so later reads of it agree.
        if(current != null && current.songID.equals(musicFeed.songID)) {
            current.isFavorite = musicFeed.isFavorite;
            addToFavourites.setImageResource(current.isFavorite ? R.drawable.favorits_focused_new : R.drawable.favorite_new);
        }
    }

    @BindView(R.id.player_play_btn) ImageButton mPlayBtn;
    @BindView(R.id.add_to_favourites) ImageButton addToFavourites;
    @OnClick(R.id.add_to_favourites)
    public void changeFavoritesState() {
        if(PlayerService.getSharedService()!= null){
            doAnimation(mNextAnimator, addToFavourites);
            MusicFeed musicFeed = PlayerService.getSharedService().getSelectedItem();
            if(musicFeed != null) {
                // Read before changeFavoritesState, which may flip musicFeed.isFavorite. The news
                // event is posted only when the tap adds the song, while the icon below shows the
                // value after it.
                boolean isFavorite = musicFeed.isFavorite;
                mPlayerController.changeFavoritesState(musicFeed);

                if(!isFavorite){
                    NewsModel newsModel = NewsModel.createNewsModel(UserProfilePreference.toUserProfile(), musicFeed);
                    UserNewsEventAdd userNewsEventAdd = new UserNewsEventAdd(newsModel);
                    EventBus.getDefault().post(userNewsEventAdd);
                }
                // The icon reflects the flag as it stands after the controller call, so a tap that
                // removes the song shows the plain icon.
                addToFavourites.setImageResource(musicFeed.isFavorite ? R.drawable.favorits_focused_new : R.drawable.favorite_new);
                // The playlist chooser opens on every tap that finds a song, whether the song was
                // just added or removed, as long as an activity is attached.
                if (getActivity() != null) {
                    CoreActivity coreActivity = (CoreActivity) getActivity();
                    DialogChoosePlaylist.show(coreActivity.getSupportFragmentManager(), musicFeed);
                }
            } else
                addToFavourites.setImageResource(R.drawable.favorite_new);
            // Asks the service to refresh its favourite display even when no song was selected.
            PlayerService.getSharedService().updateFavView();
        }
    }
    /**
     * Handler to updating seek bar and time labels
     */
    private Handler mHandler = new Handler();
    /**
     * Last buffering percent from onBufferingUpdate; onStopTrackingTouch uses it to limit seeks in
     * streamed songs.
     */
    private int curProgress  = 0;

    private PlayerUtilities utils;
    @BindView(R.id.player_tv_time_end)
    FontedTextView tvTimeEnd;
    @BindView(R.id.player_tv_time_current) FontedTextView tvTimeCurrent;
    @BindView(R.id.player_seek_arc) SeekArc seekArc;

    @BindView(R.id.player_viewSwitcher) ViewSwitcher viewSwitcher;
    private boolean isFromEmpty = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private PlayerController mPlayerController;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        // Views must be bound before anything below touches them; initMiniPlayer and
        // PlayingFromHolder both use bound views.
        ButterKnife.bind(this, root);

        pulseAnimation = new PulseAnimation();
        utils = new PlayerUtilities();
        initTextViewSwitcher();
        mPlayerController = App.getPlayerController();
        // From here on the controller calls back into this fragment; the registration lasts until
        // onDetach.
        mPlayerController.addCallback(this);
        initMiniPlayer();
        fromHolder = new PlayingFromHolder((CoreActivity) getActivity(), mFromLayout);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        seekArc.setOnSeekArcChangeListener(this);
        MusicFeed musicFeed = mPlayerController.getSelectedItem();
        playerView.setPlayerZoomListener(playerZoomListener);
        // Repopulates title, cover, like and favourite state from the controller's current song
        // whenever the screen comes back.
        if(musicFeed != null) {
            updateLikeView(musicFeed.songID);
            mPlayerController.updateCurrentSongLoader(musicFeed);
            showNext(musicFeed.title, musicFeed.getArtist());
            loadImage(musicFeed, musicFeed.getImageMedium());
            updateFavoritesStateForSong(musicFeed, musicFeed.isFavorite);
            changeLikeState(musicFeed.isLiked);
        }

        updatePlayBtnState(mPlayerController.isPlaying());
        mMiniPlayer.tryToPopulateView();
        if(mPlayerController.isPlaying()){
            // A downloaded song being played gets the same image flag that onSongChanged sets for
            // it.
            if(mPlayerController.getSelectedItem() != null && mPlayerController.getSelectedItem().isDownloaded){
                imageProgress.setFlag(true);
            }
        }
        // Restarts the polling runnable, which onPause removed.
        updateProgressBar();
        if(fromHolder != null)
            fromHolder.startWork((CoreActivity)getActivity());
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Stops polling so the runnable does not keep updating views while the fragment is paused.
        mHandler.removeCallbacks(mUpdateTimeTask);
        seekArc.setOnSeekArcChangeListener(null);
        playerView.setPlayerZoomListener(null);
        if(fromHolder != null)
            fromHolder.stopWork();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(fromHolder != null)
            fromHolder.release();
    }

    /**
     * EventBus handler, found by its onEvent name; it only runs while registered between onResume
     * and onPause.
     */
    public void onEvent(EventAddToFavNotif event) {
        addToFavourites.setImageResource(event.isAdded ? R.drawable.favorits_focused_new : R.drawable.favorite_new);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPlayerController.removeCallback(this);
    }

    private Animator mButtonAnimator;
    private PulseAnimation pulseAnimation;

    private Animator mFrameAnimator;
    /**
     * Cancels any running pulses so they don't overlap. Then it pulses the play button and, 150 ms
     * later, the whole player frame.
     */
    private void startPlayingAnimation(){
        if(mButtonAnimator != null){
            mButtonAnimator.cancel();
        }
        if(mFrameAnimator != null){
            mFrameAnimator.cancel();
        }
        mButtonAnimator = pulseAnimation.preparePulseAnimationForPlayer(mPlayBtn);
        mFrameAnimator = pulseAnimation.preparePulseAnimationForPlayer(playerFrame);
        mButtonAnimator.start();
        mFrameAnimator.setStartDelay(150);
        mFrameAnimator.start();
    }

    private  Animator mCatchAnimator;
    private Animator mNextAnimator;

    PlayerView.PlayerZoomListener playerZoomListener = new PlayerView.PlayerZoomListener() {
        @Override
        public void onZoom(boolean isZoomed) {
            // Zooming in fades the favourites and next buttons from 1 to 0 over 200 ms; zooming
            // out fades them back from 0 to 1. clearAnimation first lets a new fade replace one
            // still running.
            float start = isZoomed ? 1 : 0;
            float end = isZoomed ? 0: 1;
            AlphaAnimation animation = new AlphaAnimation(start, end);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true); // Needed to keep the result of the animation
            animation.setDuration(200);
            addToFavourites.clearAnimation();
            nextTrackBtn.clearAnimation();
            addToFavourites.startAnimation(animation);
            nextTrackBtn.startAnimation(animation);

        }
    };

    @BindView(R.id.player_view) PlayerView playerView;

    /**
     * Cancels the animator passed in, then builds and starts a fresh pulse on the given view.
     */
    private void doAnimation(Animator animator, View view){
        if(animator!= null){
            animator.cancel();
        }
        animator = pulseAnimation.preparePulseAnimation(view);
        animator.start();
    }

    public void updateProgressBar() {
    	// The first tick runs 100 ms after the call; the runnable then reschedules itself.
    	mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void updateSeekProgress(int progress){
        seekArc.setProgress(progress);
        mMiniPlayer.setProgress(progress);
    }
    
    /**
     * Periodically updates the seek arc and time labels while playing
     * */
    boolean btnState = false;
    private Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {

            // With no service yet, the task retries every 1000 ms and logs the miss instead of
            // touching views.
            PlayerService playerService = PlayerService.getSharedService();
            if(playerService == null){
                mHandler.postDelayed(this, 1000);
                Crashlytics.log("playerService is null");
            }else {
                MediaPlayerWrapper mp = playerService.getMp();
                // Ticks continue only while the service reports PLAYSTATE_PLAYING or the wrapper's
                // last-song flag is set; otherwise the task removes itself and stops.
                if(mp != null && (mp.isLastSong() || playerService.getCurrentState() == RemoteControlClient.PLAYSTATE_PLAYING)) {
                    // The last-song flag lets one more tick run even when the state is no longer
                    // playing. Clearing it means that extra tick happens only once.
                    mp.setLastSong(false);

                    long currentDuration = mp.getCurrentPosition();
                    long totalDuration = mp.getDuration();

                    // Displaying Total Duration time
                    tvTimeEnd.setText(utils.milliSecondsToTimer(totalDuration));

                    // -1000 marks a position error
                    if (currentDuration != -1000L) {
                        // Displaying time completed playing
                        tvTimeCurrent.setText(utils.milliSecondsToTimer(currentDuration));
                    }

                    //Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    updateSeekProgress(progress);

                    // Reschedules itself every 400 ms while the condition above holds.
                    mHandler.postDelayed(this, 400);
                }else{
                    mHandler.removeCallbacks(this);
                }
            }
    	}
    };

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {

        // Stops the ticks during a drag so they don't move the arc out from under the user's
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);

    }

    @Override
    public void onProgressChanged(SeekArc seekArc,
                                  int progress, boolean fromUser) {

    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
        mHandler.removeCallbacks(mUpdateTimeTask);

        FFmpegMediaPlayer mp = PlayerService.getSharedService() != null ? PlayerService.getSharedService().getMp() : null;
        if(mp == null)
            return;
        int totalDuration = mp.getDuration();

        // Converts the arc's position into a time in milliseconds based on the track's total
        // duration.
        int currentPosition = utils.progressToTimer(seekArc.getProgress(), totalDuration);
            // Offline songs are local files, so any position may be sought.
            if (mPlayerController.getSelectedItem() instanceof OfflineSong){
                mp.seekTo(currentPosition);
                updateProgressBar();
            } else {
                // For streams, the arc's percent is compared with the buffered percent. For
                // example, buffered 40 and released at 55 gives no seek; the restarted ticks then
                // move the arc back to the real position if playing.
                int newPosPerc = seekArc.getProgress();
                // only seek within the already buffered part
                if (newPosPerc <= curProgress) {
                    // forward or backward to certain seconds
                    mp.seekTo(currentPosition);
                }
                // update timer progress again
                updateProgressBar();
            }
    }
    boolean isFirst = true;
    /**
     * btnState mirrors the icon shown; play() inverts it to pick the icon before toggling.
     */
    private void updatePlayBtnState(boolean isPlaying){
        btnState = isPlaying;
        mPlayBtn.setImageResource(isPlaying ? R.drawable.pause_button : R.drawable.play_button);
    }

    private String currentTitle = null;
    private String currentSubtitle = null;

    int locationLeft = 0;

    public void showNext(String title, String artist) {
        Log.d("ShowNext", title + "  " + artist);
        // Swaps the title view only when title or artist differ from what is shown, so a resume on
        // the same song changes nothing. A null title or artist makes the equals check fail, so a
        // swap happens.
        if(currentTitle == null ||
                currentSubtitle == null||
                !(currentSubtitle.equals(artist) && currentTitle.equals(title))) {
            // A new view is inflated each time, and the switcher is emptied before adding it so it
            // holds only the current title.
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_player_switcher, null);
            isFirst = !isFirst;
            TextView textView = (TextView) view.findViewById(R.id.big_title);
            TextView smallTitle = (TextView) view.findViewById(R.id.small_title);

            currentTitle = title;
            currentSubtitle = artist;

            textView.setText(title);
            smallTitle.setText(artist);

            viewSwitcher.removeAllViews();
            viewSwitcher.addView(view);
            viewSwitcher.showNext();
        }
    }

    @BindView(R.id.player_image_progress) ImageProgress imageProgress;

    /**
     * On success the play button's background switches to its loaded look. On error it retries
     * once with the stored large image; clearData then empties secondUrl so a second failure does
     * not loop.
     */
    PicassoCallback callback = new PicassoCallback() {
        @Override
        public void onSuccess() {
            changeBackgroundImagePlay(true);
        }

        @Override
        public void onError() {
            if(musicFeed != null && !TextUtils.isEmpty(secondUrl)){
                picassoLoad(secondUrl, musicFeed); // one of image is not exist
                clearData();
            }
        }
    };

    private void loadImage(MusicFeed musicFeed, String url){
        callback.clearData();
        // Cancels any pending load into the image view so a slow response for the previous song
        // can't overwrite this one.
        Picasso.with(App.get()).cancelRequest(imageProgress);

        // Three cases: the given url with the large image kept as fallback; the large image alone
        // with no fallback; or, with neither, the feed's placeholder cover.
        if(!TextUtils.isEmpty(url)) {
            if(musicFeed != null){
                callback.secondUrl = musicFeed.getImageLarge();
                callback.musicFeed = musicFeed;
            }
            picassoLoad(url, musicFeed);
        }else if(musicFeed != null && !TextUtils.isEmpty(musicFeed.getImageLarge())){
            callback.clearData();
            picassoLoad(musicFeed.getImageLarge(), musicFeed);
        }else {
            callback.clearData();
            changeBackgroundImagePlay(false);
            Picasso.with(App.get()).load(musicFeed.getPlayerCover()).into(imageProgress);
        }
    }

    private void picassoLoad(String url, MusicFeed musicFeed){
        changeBackgroundImagePlay(false);
        try {
            // Before layout the view measures 0 by 0, so no resize is applied and the image loads
            // at full size; onlyScaleDown keeps smaller images from being enlarged.
            final int imageLoadHeight = imageProgress.getHeight();
            final int imageLoadWidth = imageProgress.getWidth();
            Log.d("ImageSizePicasso", imageLoadHeight + " " + imageLoadWidth);
            RequestCreator requestCreator = Picasso.with(getActivity().getApplicationContext())
                    .load(url)
                    .placeholder(musicFeed.getPlayerCover())
                    .error(musicFeed.getPlayerCover());
            if(imageLoadHeight != 0 && imageLoadWidth != 0) {
                requestCreator.
                        resize(imageLoadWidth, imageLoadHeight)
                        .centerCrop()
                        .onlyScaleDown();
            }
            requestCreator.into(imageProgress, callback);
        }catch(Exception e){
            if(imageProgress != null && musicFeed != null) {
                Picasso.with(App.get()).load(musicFeed.getPlayerCover()).into(imageProgress);
            }
        }
    }

    /**
     * Uses the prepare background while an image loads and the normal circle once loaded. API 16
     * and up uses setBackground, older versions use setBackgroundDrawable; exceptions are ignored.
     */
    public void changeBackgroundImagePlay(boolean isLoaded){
        try {
            int resource = isLoaded ? R.drawable.circle_drawable: R.drawable.circle_drawable_prepare;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPlayBtn.setBackground(ContextCompat.getDrawable(App.get(), resource));
            } else {
                mPlayBtn.setBackgroundDrawable(getResources().getDrawable(resource));
            }
        }catch(Exception e){

        }
    }


    public void initMiniPlayer(){
        mMiniPlayer.tryToPopulateView();
        mMiniPlayer.setMoreClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click from a LinearLayout while the sliding panel is expanded does nothing;
                // any other click toggles the mini player state through the activity.
                if(v instanceof LinearLayout && ((CoreActivity)getActivity()).mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){

                }else{
                    ((CoreActivity)getActivity()).changeMiniPlayerState();
                }
            }
        });
        mMiniPlayer.setPlaying(true);
    }
    private void initTextViewSwitcher(){
    }

    @Override
    public void onSongChanged(MusicFeed musicFeed, int position) {

        // Counts songs from 0 to 9; the tenth change sets it back to 0.
        trackCount++;
        if(trackCount ==10){
            trackCount = 0;
        }
        // Restarts ticks for the new song so its position and duration show.
        updateProgressBar();
        mMiniPlayer.tryToPopulateView();
        if(musicFeed != null) {
            // Downloaded songs mark the image as complete; streamed songs reset the buffering
            // progress, which onBufferingUpdate then fills.
            if(musicFeed.isDownloaded){
                imageProgress.setFlag(true);
                imageProgress.invalidate();
            }
            else {
                imageProgress.refreshProgress();
            }
            updateLikeView(musicFeed.songID);
            showNext(musicFeed.getTitle(), musicFeed.getArtist());
            loadImage(musicFeed, musicFeed.getImageMedium());
            updateFavoritesStateForSong(musicFeed, musicFeed.isFavorite);
            changeLikeState(musicFeed.isLiked);
            App.getPlayerController().updateCurrentSongLoader(musicFeed);
        }
    }

    @Override
    public void onPlayerPrepared() {
        // Syncs the button with the real play state once the player is ready, starts the ticks and
        // refreshes the notification.
        updatePlayBtnState(mPlayerController.isPlaying());
        updateProgressBar();
        mPlayerController.updateNotification();
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        updatePlayBtnState(isPlaying);
        mMiniPlayer.setPlaying(isPlaying);
        // Playing restarts the ticks; pausing removes them so the arc stays at the paused
        // position.
        if(isPlaying){
            updateProgressBar();
            mPlayBtn.setImageResource(R.drawable.pause_button);
        }else{
            mHandler.removeCallbacks(mUpdateTimeTask);
            mPlayBtn.setImageResource(R.drawable.play_button);
        }
    }
    int trackCount = 0;

    @Override
    public void onSongPreparing() {

    }

    @Override
    public void onSongPrepared() {

    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {
        // Buffering shows on the cover image and is kept in curProgress for the seek limit.
        imageProgress.setProgress(percent);
        curProgress = percent;
    }

    @Override
    public void updateFavoritesStateForSong(MusicFeed musicFeed, boolean isFavorites) {
        // A true flag is used as is; a false flag is checked against the activity's favourites and
        // written back into the feed, so later reads see the corrected value.
        if(!isFavorites) {
            isFavorites = ((CoreActivity)getActivity()).isInFavorites(musicFeed);
            musicFeed.isFavorite = isFavorites;
        }
        Log.d("FavouritesChangeSong", isFavorites + " " + musicFeed.songID);
        addToFavourites.setImageResource(isFavorites ? R.drawable.favorits_focused_new : R.drawable.favorite_new);
    }

    public void changeLikeState(boolean aLike){
        // Sets the like icon to match the given flag.
        btnLike.setImageResource(aLike ? R.drawable.like_focused_new : R.drawable.like_new);
    }
}
