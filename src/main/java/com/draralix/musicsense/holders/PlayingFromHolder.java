/*
 * Drives a small "playing from" view that shows the current song's cover and, on tap, opens the
 * screen playback came from: favourites, queue, a social profile or news, a playlist, or a song
 * page. The holder either wraps an existing view, optionally limited to one source type, or
 * inflates its own view into the activity toolbar. Between startWork and stopWork it is registered
 * with the shared PlayerController. fromChanged chooses the source and its click target, and
 * songChanged refreshes the cover. release stops listening and unbinds the views; the holder is
 * not usable afterwards.
 */
package com.draralix.musicsense.holders;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.NewsScrollToPositionEvent;
import com.draralix.musicsense.events.UserScrollToPositionEvent;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playercontroller.PlayerFromListener;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.songpage.SongFragment;

import de.greenrobot.event.EventBus;

public class PlayingFromHolder implements PlayerFromListener {

    /**
     * These views are filled by ButterKnife.bind in the constructors and cleared by release.
     */
    @BindView(R.id.from_image)
    RoundedImageView mFromImage;
    @BindView(R.id.frameLayout2)
    FrameLayout mFromLayout;

    @BindView(R.id.view_playing_from)
    RelativeLayout mMainView;

    private View                  view;
    private Unbinder              unbinder;
    /**
     * The shared controller from App. release sets it to null, so any later call that uses it
     * throws.
     */
    PlayerController controller;
    /**
     * Replaced by startWork and cleared by stopWork. Click handlers read this field when tapped,
     * not when they are created.
     */
    CoreActivity coreActivity;

    private boolean isFromEmpty = true;
    /**
     * A listenType of -1 accepts every source, and any other value limits the holder to that one
     * source. currentType stays -1 until a source is accepted.
     */
    private int listenType = -1;
    private int currentType = -1;

    public PlayingFromHolder(CoreActivity coreActivity, View view, int listenType) {
        this.coreActivity = coreActivity;
        this.view = view;
        this.listenType = listenType;
        // Binding must come before songChanged, which reads mMainView.
        unbinder = ButterKnife.bind(this, view);

        // The holder is not yet registered as a listener; that happens in startWork.
        controller = App.getPlayerController();
        // currentType is still -1 here, so this first call changes nothing.
        songChanged();
    }

    public PlayingFromHolder(CoreActivity coreActivity, View view) {
        this(coreActivity, view, -1);
    }

    public PlayingFromHolder(CoreActivity coreActivity) {
        this.coreActivity = coreActivity;
        // Inflated with the toolbar only for layout parameters and not attached, so it can be
        // added below with explicit parameters.
        view = coreActivity.getLayoutInflater().inflate(R.layout.view_playing_from_same, coreActivity.toolbar, false);
        unbinder = ButterKnife.bind(this, view);
        view.setBackgroundColor(ContextCompat.getColor(App.get(), android.R.color.transparent));
        Toolbar.LayoutParams layoutParams =  new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        // The view is pinned to the toolbar's end with the standard horizontal margin on its
        // right.
        layoutParams.rightMargin = coreActivity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        layoutParams.gravity = Gravity.END;
        coreActivity.toolbar.addView(view, layoutParams);

        controller = App.getPlayerController();
    }

    public void startWork(CoreActivity coreActivity) {
        this.coreActivity = coreActivity;
        // Registers for fromChanged and songChanged callbacks, and takes the activity that click
        // handlers will use.
        controller.addFromListener(this);
    }

    public void stopWork() {
        coreActivity = null;
        controller.removeFromListener(this);
    }

    public void release(){
        // Unregisters first, while controller is still set; the view bindings are cleared last.
        stopWork();
        controller = null;
        unbinder.unbind();
    }

    @Override
    public void fromChanged(int from) {
        // A shuffle of the favourites plays from the favourites.
        final int type = from == PlayerController.PLAYING_FROM_FAV_SHUFFLE ? PlayerController.PLAYING_FROM_FAVORITES : from;
        // Posted to the view, so the filter, state change and view updates run on the UI thread
        // after anything already queued there.
        mMainView.post(new Runnable() {
            @Override
            public void run() {
                // Unknown type values are stored in currentType but leave the view unchanged.
                if (listenType == -1 || listenType == type) {
                    currentType = type;
                    switch (type) {
                        case PlayerController.PLAYING_FROM_FAVORITES:
                            playingFromFav();
                            break;
                        case PlayerController.PLAYING_FROM_QUEUE:
                            playingFromQueue();
                            break;
                        case PlayerController.PLAYING_FROM_SOCIAL:
                            playingFromSocial();
                            break;
                        case PlayerController.PLAYING_FROM_PLAYLIST:
                            playingFromPlaylist();
                            break;
                        case PlayerController.PLAYING_FROM_SONG_PAGE:
                            playingFromSongPage();
                            break;
                    }
                } else {
                    // A rejected source hides the view but leaves currentType at its previous
                    // value.
                    typeInvisible();
                }
            }
        });
    }

    @Override
    public void songChanged() {
        // Nothing happens while the view is not shown on screen, or before any source has been
        // accepted.
        if (mMainView.isShown() && currentType != -1) {
            // Checks the controller's global source rather than currentType. For the song page it
            // reruns playingFromSongPage, so the click target follows the new song.
            if (PlayerController.getPlayingFromStatus() == PlayerController.PLAYING_FROM_SONG_PAGE) {
                playingFromSongPage();
            } else {
                loadCurrentSong();
            }
        }
    }

    private void playingFromFav() {
        // Each playingFrom method replaces the previous click listener, so only the latest
        // source's target is opened.
        typeImage();
        loadCurrentSong();
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllLayouts();
                FavoritesActivity.start(coreActivity, true);
            }
        });
    }

    private void playingFromQueue() {
        typeImage();
        loadCurrentSong();
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllLayouts();
                QueueActivity.start(coreActivity, true);
            }
        });
    }

    private void playingFromSocial() {
        PlayerController playerController = App.getPlayerController();
        if (playerController != null) {
            Object object = playerController.getCurrentPlayingObject();
            isFromEmpty = false;
            // The instanceof test alone already rejects null. Any other object, or none at all,
            // routes the tap to the news screen instead of a user profile.
            if (object != null && object instanceof UserProfile) {
                typeImage();
                final UserProfile userInfo = (UserProfile) object;

                loadCurrentSong();
                mMainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel is collapsed first. After 100 ms a sticky scroll event is
                        // posted, so the screen started next receives it when it registers with
                        // EventBus.
                        coreActivity.collapsePanel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserScrollToPositionEvent scrollToPositionEvent = new UserScrollToPositionEvent();
                                EventBus.getDefault().postSticky(scrollToPositionEvent);
                                UserNewActivity.start(coreActivity, userInfo.getId());
                            }
                        }, 100);
                    }
                });

            } else {
                typeImage();
                loadCurrentSong();
                mMainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coreActivity.collapsePanel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NewsScrollToPositionEvent scrollToPositionEvent = new NewsScrollToPositionEvent();
                                EventBus.getDefault().postSticky(scrollToPositionEvent);
                                SocialMainActivity.start(coreActivity);
                            }
                        }, 100);
                    }
                });
            }
        }
    }

    private void playingFromPlaylist() {
        // The playlist is captured when the source is accepted, not when the view is tapped.
        final Playlist playlist = controller.getPlaylist();
        typeImage();
        loadCurrentSong();
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllLayouts();
            	PlaylistPageFragment.start(coreActivity, playlist, false, playlist.userId);
            }
        });
    }

    private void playingFromSongPage() {
        // The song is captured now. songChanged re-runs this for the song page, refreshing it.
        final MusicFeed song =  controller.getSelectedItem();

        typeImage();
        loadCurrentSong();
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllLayouts();
                SongFragment.start(coreActivity, song, song.userId);

            }
        });
    }

    /**
     * Loads the small image URL when it is non-empty, with the mini cover as placeholder and error
     * image; otherwise it loads the mini cover directly. With no selected song, the current image
     * is left as it is.
     */
    private void loadCurrentSong() {
        MusicFeed currentSong = controller.getSelectedItem();
        if (currentSong != null) {
            if(!TextUtils.isEmpty(currentSong.getImageSmall())) {
                Picasso.with(App.get()).load(currentSong.getImageSmall()).placeholder(currentSong.getMiniCover()).error(currentSong.getMiniCover()).into(mFromImage);
            } else {
                Picasso.with(App.get()).load(currentSong.getMiniCover()).into(mFromImage);
            }
        }
    }

    private void typeImage() {
        // isShown is also false when an ancestor is hidden, so the view may still not be on screen
        // after this call.
        if (!mMainView.isShown())
            mMainView.setVisibility(View.VISIBLE);
        mFromLayout.setVisibility(View.VISIBLE);
    }

    private void closeAllLayouts() {
        // Exceptions, for example once coreActivity has been cleared, are printed and ignored, so
        // the navigation call that follows still runs.
        try {
            if (coreActivity.mDrawer.isDrawerOpen(Gravity.START)) {
                coreActivity.mDrawer.closeDrawer(Gravity.LEFT);
            }
            coreActivity.collapsePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE removes the view from layout; typeInvisible keeps its space. typeVisible shows only the
     * inner frame, not the main view.
     */
    public void typeGone() {
        mMainView.setVisibility(View.GONE);
    }

    public void typeInvisible() {
        mFromLayout.setVisibility(View.INVISIBLE);
        mMainView.setVisibility(View.INVISIBLE);
    }

    public void typeVisible() {
        mFromLayout.setVisibility(View.VISIBLE);
    }
}
