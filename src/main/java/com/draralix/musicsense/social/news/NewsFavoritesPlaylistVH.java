/*
 * Binds a news entry about a user's playlist: the header avatar and name, the playlist title, song
 * count and cover, the like count, and a round play button. Tapping the row or the button starts
 * the playlist through PlaylistUtil and registers the holder with the player controller. After
 * that, onStateChanged switches the button between playing and paused, and onSongChanged
 * unregisters once playback leaves this playlist. attachData must run before any click handler,
 * since they all read the playlist and profile it stores.
 */
package com.draralix.musicsense.social.news;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.util.PlaylistUtil;
import com.draralix.musicsense.util.SocialLikeUtil;
import com.draralix.musicsense.views.CoverImageButton;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.SquareImageView;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

import ru.draralix.android.FFmpegMediaPlayer;

/**
 * News ViewHolder for a playlist entry (TYPE_PLAYLIST): shows the playlist, its likes and plays it.
 */

public class NewsFavoritesPlaylistVH extends RecyclerView.ViewHolder implements PlayerControllerCallback, View.OnClickListener {

  /**
   * Tag passed with like, dislike and play requests.
   */
  private static final String TAG = NewsFavoritesViewHolder.class.getName();

  @BindView(R.id.news_avatar_image)
  RoundedImageView newsAvatarImage;
  @BindView(R.id.news_user_name_text)
  FontedTextView newsUserNameText;
  @BindView(R.id.news_user_after_name_text)
  FontedTextView newsUserAfterNameText;
  @BindView(R.id.song_item_image_big)
  SquareImageView songItemImageBig;
  @BindView(R.id.song_item_image)
  CoverImageButton songItemImage;
  @BindView(R.id.song_item_title)
  FontedTextView songItemTitle;
  @BindView(R.id.song_item_subtitle)
  FontedTextView songItemSubtitle;
  @BindView(R.id.song_item_more)
  ImageButton songItemMore;
  @BindView(R.id.song_item_root)
  RelativeLayout songItemRoot;
  @BindView(R.id.item_like_image)
  ImageView mLikeImage;
  @BindView(R.id.item_like_count)
  FontedTextView mLikeCount;

  /**
   * Guards against registering with the player controller twice; attachData and onSongChanged
   * clear it whenever they unregister.
   */
  private boolean isListening = false;
  /**
   * Both results are ignored. socialLike has already changed the local count and flag before the
   * request is sent, and nothing reverts them on error.
   */
  ConnectionCallback<JsonObject> callbackLike = new ConnectionCallback<JsonObject>() {
    @Override
    public void success(JsonObject responseEntity) {

    }

    @Override
    public void error(String errorCode) {

    }
  };
  private NewsModel newsModel;
  private Playlist playlist;
  /**
   * Held weakly, so the holder does not keep the activity alive; header and cover clicks do
   * nothing once it has been collected.
   */
  private WeakReference<CoreActivity> coreWr;
  private UserProfile userProfile;


  public NewsFavoritesPlaylistVH(View itemView, CoreActivity coreActivity) {
    super(itemView);

    coreWr = new WeakReference<>(coreActivity);
    ButterKnife.bind(this, itemView);
    RippleCreator.setRipple(songItemRoot);

    changeToPlaylistStyle();
  }


  /**
   * Both newsModel.userProfile and newsModel.playlist must be non-null, because every field below
   * is read from them without checks.
   */
  public void attachData(NewsModel newsModel) {
    // A recycled row leaves the player first; it listens again below only for the playing playlist.
    App.getPlayerController().removeCallback(this);
    isListening = false;
    this.newsModel = newsModel;

    userProfile = newsModel.userProfile;
    playlist = newsModel.playlist;


    songItemMore.setVisibility(View.INVISIBLE);

    songItemTitle.setText(playlist.name);
    songItemSubtitle.setText(PlaylistUtil.getNumberText(playlist.songs_count));

    showLikes(newsModel.playlist);

    // set avatar
    String urlPr = userProfile.getPicture();

    // Only a row whose playlist is the controller's current one listens for state changes.
    if (isNowPlaying()) {
      startListeningForCallback();
    }

    // Button taps reach onClick through the view's own listener hook, not through the bound click
    // handlers.
    songItemImage.setCustomClickListener(this);

    DisplayImageOptions mDisplayAvatarOptions = new DisplayImageOptions.Builder()
      .cacheInMemory()
      .cacheOnDisc()
      .resetViewBeforeLoading()
      .showImageForEmptyUri(userProfile.getCoverAvatar())
      .showStubImage(userProfile.getCoverAvatar())
      .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
      .build();

    // A null or empty picture URL skips the loader and shows the profile's cover avatar resource
    // directly. Otherwise that same resource is shown as the stub while the image loads.
    if (!TextUtils.isEmpty(urlPr)) {
      App.getImageLoader().displayImage(urlPr, this.newsAvatarImage, mDisplayAvatarOptions);
    } else {
      this.newsAvatarImage.setImageResource(userProfile.getCoverAvatar());
    }

    // name
    newsUserNameText.setText(userProfile.getName());
    String userGender = userProfile.getGender();

    if ("female".equalsIgnoreCase(userGender)) {
      newsUserAfterNameText.setText("");
    } else {
      newsUserAfterNameText.setText("");
    }

    String playlisImage = playlist.image;
    // Picasso shows the playlist's news cover both while loading and on error.
    if (!TextUtils.isEmpty(playlisImage)) {
      Picasso.with(App.get())
        .load(playlisImage)
        .placeholder(playlist.getNewsCover())
        .error(playlist.getNewsCover())
        .into(songItemImageBig);
    } else {
      Picasso.with(App.get()).load(playlist.getNewsCover()).into(songItemImageBig);
    }

    songItemImage.setVisibility(View.VISIBLE);
    songItemImage.getBackgroundImageView().setImageResource(R.drawable.circle_playlist_news_bg);

    // The button always starts paused, even for the playing playlist. The icon changes only on the
    // next onStateChanged or tap.
    songItemImage.setPaused();
  }


  /**
   * Called once from the constructor. The font and size last for the holder's whole life, because
   * attachData never resets them.
   */
  private void changeToPlaylistStyle() {
    songItemTitle.changeFont("Roboto-Medium.ttf");
    songItemTitle.setTextSize(20);
    songItemSubtitle.setTextColor(ContextCompat.getColor(App.get(), R.color.empty_text_color_news));
  }

  private void showLikes(Playlist playlist) {
    changeLikeState(playlist.socialLiked);
    String likeText = SocialLikeUtil.getNumberText(playlist.socialLikesCount);
    mLikeCount.setText(likeText);
  }

  private void changeLikeState(boolean isLiked) {
    mLikeImage.setImageResource(isLiked ? R.drawable.social_like_full : R.drawable.social_like);
  }

  /**
   * Optimistic toggle: a liked playlist with 5 likes sends a dislike, drops to 4 and shows the
   * empty heart before any response arrives. The change is made on the Playlist object held by the
   * NewsModel, so it survives re-binding the same entry.
   */
  @OnClick(R.id.item_like_layout)
  public void socialLike() {
    if (playlist.socialLiked) {
      RequestUtil.MusicFeed.withTag(TAG).socialDisLikePlaylist(playlist.id, userProfile.getId(), callbackLike);
      playlist.socialLikesCount--;
    } else {
      RequestUtil.MusicFeed.withTag(TAG).socialLikePlaylist(playlist.id, userProfile.getId(), callbackLike);
      playlist.socialLikesCount++;
    }
    playlist.socialLiked = !playlist.socialLiked;
    showLikes(playlist);
  }


  private void startListeningForCallback() {
    if (!isListening) {
      isListening = true;
      App.getPlayerController().addCallback(this);
    }
  }

  /**
   * Returns false only when a controller exists and its current playlist id is null or differs
   * from this playlist's id; with no controller the result is true. playlist.id must be non-null
   * when compared.
   */
  private boolean isNowPlaying() {
    PlayerController playerController = App.getPlayerController();
    if (playerController != null) {
      String id = playerController.getCurrentPlaylistId();
      if (playlist == null || id == null || !playlist.id.equals(id)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Registers before starting playback so that later state changes reach this holder. It also
   * stamps the playlist with the poster's user id before handing it to PlaylistUtil.
   */
  @OnClick(R.id.song_item_root)
  public void clickPlaylist() {
    startListeningForCallback();

    playlist.userId = userProfile.getId();

    PlaylistUtil.startPlayingPlaylist(playlist, TAG);
  }

  @OnClick(R.id.song_item_image_big)
  public void clickImage() {
    // open the playlist page
    if (coreWr != null && coreWr.get() != null) {
      PlaylistPageFragment.start(coreWr.get(), playlist, false, userProfile.getId());
    }
  }

  @OnClick(R.id.news_header)
  public void onClickHeader() {
    if (coreWr != null && coreWr.get() != null) {
      UserNewActivity.start(coreWr.get(), userProfile.getId());
    }
  }

  /**
   * The icon is flipped at once from its current state, but clickPlaylist runs in both cases, so
   * this path sends no separate pause. The next onStateChanged then sets the icon from the player.
   */
  @Override
  public void onClick(View v) {
    // button clicked
    boolean isPlayState = !songItemImage.isPlayState();
      if (isPlayState) {
          songItemImage.setPlaying();
      } else {
          songItemImage.setPaused();
      }


    // start playing songs from this playlist
    clickPlaylist();
  }

  /**
   * This and the other empty player callbacks change nothing in the row.
   */
  @Override
  public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite) {

  }

  /**
   * Playback has moved to a song outside this playlist, so the button shows paused and the holder
   * stops listening until the row is tapped or bound again.
   */
  @Override
  public void onSongChanged(MusicFeed item, int position) {
    if (!isNowPlaying()) {
      songItemImage.setPaused();
      App.getPlayerController().removeCallback(this);
      isListening = false;
    }
  }

  @Override
  public void onSongPreparing() {

  }

  @Override
  public void onSongPrepared() {

  }

  @Override
  public void onPlayerPrepared() {

  }

  /**
   * Only called while the holder is registered, that is, while this row's playlist is current or
   * has just been started from it.
   */
  @Override
  public void onStateChanged(boolean isPlaying) {
    if (isPlaying) {
      songItemImage.setPlaying();
    } else {
      songItemImage.setPaused();
    }
  }

  @Override
  public void mediaPlayerChanged(FFmpegMediaPlayer mediaPlayer) {

  }

  @Override
  public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {

  }
}
