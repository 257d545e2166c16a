/*
 * Binds views from a PlayerFragment's layout to that fragment's fields and sends clicks on six
 * views to its handler methods, using Butter Knife's lookup helpers. The constructor finds each
 * required view by id and casts it to the field's type. For each clickable view it also keeps the
 * view in a private field and attaches a debounced listener. unbind clears the fragment's fields
 * and the kept views and detaches their listeners. Calling unbind a second time throws.
 */
package com.draralix.musicsense.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.player.FloatingPlayerView;
import com.draralix.musicsense.views.player.ImageProgress;
import com.draralix.musicsense.views.player.LikedView;
import com.draralix.musicsense.views.player.PlayerView;
import com.draralix.musicsense.views.player.SeekArc;
import com.draralix.musicsense.views.withfont.FontedTextView;

/**
 * Holds the fragment only from construction until unbind; a null target marks the bindings as
 * already cleared.
 */
public class PlayerFragment_ViewBinding implements Unbinder {

  private PlayerFragment target;

  /**
   * These views are kept only so unbind can remove the click listeners the constructor attached to
   * them.
   */
  private View playBtnView;
  private View addToFavouritesView;
  private View nextTrackBtnView;
  private View dislikeBtnView;
  private View likeBtnView;
  private View usersLikesView;

  @UiThread
  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once as a plain View, then cast to the
    // field's type, so one lookup serves both the field and the listener.
    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.imageProgress = Utils.findRequiredViewAsType(source, R.id.player_image_progress, "field 'imageProgress'", ImageProgress.class);
    view = Utils
      .findRequiredView(source, R.id.player_play_btn, "field 'mPlayBtn' and method 'play'");
    target.mPlayBtn = Utils.castView(view, R.id.player_play_btn, "field 'mPlayBtn'", ImageButton.class);
    playBtnView = view;
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled,
    // so a fast double tap calls play once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.play();
      }
    });
    target.seekArc = Utils.findRequiredViewAsType(source, R.id.player_seek_arc, "field 'seekArc'", SeekArc.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.player_viewSwitcher, "field 'viewSwitcher'", ViewSwitcher.class);
    view = Utils
      .findRequiredView(source, R.id.add_to_favourites, "field 'addToFavourites' and method 'changeFavoritesState'");
    target.addToFavourites = Utils.castView(view, R.id.add_to_favourites, "field 'addToFavourites'", ImageButton.class);
    addToFavouritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeFavoritesState();
      }
    });
    view = Utils
      .findRequiredView(source, R.id.player_next, "field 'nextTrackBtn' and method 'playNext'");
    target.nextTrackBtn = Utils.castView(view, R.id.player_next, "field 'nextTrackBtn'", ImageButton.class);
    nextTrackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.playNext();
      }
    });
    target.playerFrame = Utils.findRequiredViewAsType(source, R.id.player_frame, "field 'playerFrame'", FrameLayout.class);
    target.tvTimeCurrent = Utils.findRequiredViewAsType(source, R.id.player_tv_time_current, "field 'tvTimeCurrent'", FontedTextView.class);
    target.tvTimeEnd = Utils.findRequiredViewAsType(source, R.id.player_tv_time_end, "field 'tvTimeEnd'", FontedTextView.class);
    view = Utils
      .findRequiredView(source, R.id.player_dislike, "field 'btnDislike' and method 'dislikeSong'");
    target.btnDislike = Utils.castView(view, R.id.player_dislike, "field 'btnDislike'", ImageView.class);
    dislikeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.dislikeSong();
      }
    });
    view = Utils
      .findRequiredView(source, R.id.player_like, "field 'btnLike' and method 'likeSong'");
    target.btnLike = Utils.castView(view, R.id.player_like, "field 'btnLike'", ImageView.class);
    likeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.likeSong();
      }
    });
    target.mMiniPlayer = Utils.findRequiredViewAsType(source, R.id.mini_player_view, "field 'mMiniPlayer'", FloatingPlayerView.class);
    target.mFromLayout = Utils.findRequiredViewAsType(source, R.id.view_playing_from, "field 'mFromLayout'", RelativeLayout.class);
    view = Utils
      .findRequiredView(source, R.id.player_users_likes, "field 'mLikedView' and method 'showLikeUsers'");
    // mLikedView is bound to player_users_likes, but the showLikeUsers listener is set on a
    // different view, player_like_layout. usersLikesView keeps that second view so unbind can
    // clear its listener.
    target.mLikedView = Utils.castView(view, R.id.player_users_likes, "field 'mLikedView'", LikedView.class);
    usersLikesView = view = Utils.findRequiredView(source, R.id.player_like_layout, "method 'showLikeUsers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showLikeUsers();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerFragment target = this.target;
    // The target is read into a local before the field is cleared, so the code below can still
    // null out the fragment's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.imageProgress = null;
    target.mPlayBtn = null;
    target.seekArc = null;
    target.viewSwitcher = null;
    target.addToFavourites = null;
    target.nextTrackBtn = null;
    target.playerFrame = null;
    target.tvTimeCurrent = null;
    target.tvTimeEnd = null;
    target.btnDislike = null;
    target.btnLike = null;
    target.mMiniPlayer = null;
    target.mFromLayout = null;
    target.mLikedView = null;

    // Each anonymous listener captured the target, so the listeners are removed to stop clicks
    // from reaching the fragment after unbind. The nulls above and this removal happen only once,
    // because the guard rejects any later call.
    playBtnView.setOnClickListener(null);
    playBtnView = null;
    addToFavouritesView.setOnClickListener(null);
    addToFavouritesView = null;
    nextTrackBtnView.setOnClickListener(null);
    nextTrackBtnView = null;
    dislikeBtnView.setOnClickListener(null);
    dislikeBtnView = null;
    likeBtnView.setOnClickListener(null);
    likeBtnView = null;
    usersLikesView.setOnClickListener(null);
    usersLikesView = null;
  }
}
