/*
 * Builds the toolbar, the drawer and the player panel in onCreate, in that order, then puts the
 * queue screen into the content container and, on a launch from a push, opens the page of the user
 * named in the intent. Drawer rows lead to openScreen, which either hands off to a screen's own
 * start method or swaps the content through replaceContent onto the back stack, and then marks the
 * row. The screen being shown calls the public methods back to set the title, the subtitle, the up
 * arrow and the playing-from badge on the one shared toolbar. The player controller is bound from
 * onCreate to onDestroy, and EventBus events reach this activity only between onResume and
 * onPause. Back first closes the drawer, then collapses an expanded panel, and only then goes to
 * the fragment back stack.
 */
package com.draralix.musicsense;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.events.EventAddToFavNotif;
import com.draralix.musicsense.events.MPermissionEvent;
import com.draralix.musicsense.events.NetworkDisappearEvent;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.favorites.FavoritesAdapter;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.gcm.MyGcmListenerService;
import com.draralix.musicsense.holders.PlayingFromHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.navigation.NavigationAdapter;
import com.draralix.musicsense.player.PlayerFragment;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.queue.QueueFragmentCallback;
import com.draralix.musicsense.search.SearchActivity;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.settings.SettingsFragment;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.news.NewsFavoritesViewHolder;
import com.draralix.musicsense.songpage.SongFragment;
import com.draralix.musicsense.util.FavUtils;
import com.draralix.musicsense.util.PermissionHelper;
import com.draralix.musicsense.views.UserProfileHeader;

import de.greenrobot.event.EventBus;

/**
 * The hub every CoreFragment screen lives in: the shared toolbar, the navigation drawer, the
 * content container activity_core_main_content and the sliding panel holding the player.
 */
public class CoreActivity extends AnalyticsActivity implements QueueFragmentCallback {

    /**
     * Also the tag the feedback requests are sent with.
     */
    public static final String TAG = CoreActivity.class.getSimpleName();
    /**
     * Screen of each playing-from status (PlayerController.PLAYING_FROM_*); the toolbar badge that
     * leads there is hidden on it.
     */
    private static final Class<?>[] FROM_SCREENS = {FavoritesActivity.class, QueueActivity.class,
            SocialMainActivity.class, PlaylistPageFragment.class, SongFragment.class};

    /**
     * Height of the content area in px, measured on every layout.
     */
    public static int heightContent = 0;
    /**
     * A feed was generated and the queue has not been opened since.
     */
    public static boolean isNewFeed = false;

    /**
     * Called once per drawer movement, when the drawer first leaves rest; which method runs
     * depends on whether the drawer was open at that moment.
     */
    public interface OnDrawerSlide {
        void openDrawerStarted();

        void closeDrawerStarted();
    }

    public Toolbar toolbar;
    /**
     * The view now in the toolbar's title slot. It is either mainTitleView or a view a screen
     * swapped in, and initActionBar(true, ...) tells the two apart by reference.
     */
    public View toolbarTitleView;
    public View smallArrowQueue;
    public TextView title;
    public DrawerLayout mDrawer;
    public SlidingUpPanelLayout mSlidingLayout;

    private View mainTitleView;
    private TextView subtitle;
    private View shadow;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The last state the drawer reported, compared with the next one to spot the move away from
     * STATE_IDLE.
     */
    private int drawerState = DrawerLayout.STATE_IDLE;
    private NavigationAdapter navigationAdapter;
    private PlayerFragment playerFragment;
    private PlayingFromHolder fromHolder;
    /**
     * The badge view, kept so that changeFromVisibility can detach it from the toolbar and attach
     * it again.
     */
    private View fromView;
    private OnDrawerSlide onDrawerSlide;
    /**
     * The single fragment told when the keyboard is hidden; null means nobody is told.
     */
    private CoreFragment keyBoardFragment;

    /**
     * Opens the hub as the only activity of a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CoreActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and the pair drops every activity
        // already in the task, so back from the hub leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core);
        // initDrawer must come after initToolbar, because the drawer toggle is built on toolbar
        // and the navigation adapter reads the action bar set up here.
        initToolbar();
        initDrawer();
        initPanel(savedInstanceState);

        final View content = findViewById(R.id.activity_core_main_content);
        // The listener is never removed, so heightContent is rewritten on every layout pass and
        // stays 0 until the first one.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                heightContent = content.getHeight();
            }
        });

        App.getPlayerController().activate(this);
        // The queue is the first screen and the bottom of the back stack.
        if (savedInstanceState == null) {
            // Nothing is added to the back stack here, so when back reaches the queue,
            // super.onBackPressed finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_core_main_content, new QueueActivity(), QueueActivity.TAG)
                    .commit();
            // Opened from a push notification: the page of the user it is about.
            String userId = getIntent().getStringExtra(MyGcmListenerService.ID_EXTRA);
            // Read only on first creation, so a re-created activity does not open the same user
            // page again.
            if (userId != null) {
                UserNewActivity.start(this, userId);
            }
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.core_toolbar);
        setSupportActionBar(toolbar);
        // Titles are shown through the title and subtitle views, not through the action bar's own
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainTitleView = findViewById(R.id.main_tit);
        toolbarTitleView = mainTitleView;
        title = (TextView) findViewById(R.id.core_title);
        subtitle = (TextView) findViewById(R.id.core_subtitle);
        smallArrowQueue = findViewById(R.id.core_small_arrow);
        shadow = findViewById(R.id.core_shadow);
        // A failed font lookup is only reported, and both views keep their default typeface.
        try {
            Typeface type = App.sInstance.getFontCache().get(getString(R.string.roboto_regular), this);
            title.setTypeface(type);
            subtitle.setTypeface(type);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // The badge adds itself as the toolbar's last child.
        fromHolder = new PlayingFromHolder(this);
        // Read right after the holder's constructor and before anything else is added to the
        // toolbar, so the last child is still the badge.
        fromView = toolbar.getChildAt(toolbar.getChildCount() - 1);
        // Paired with fromHolder.release() in onDestroy.
        fromHolder.startWork(this);
    }

    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.core_drawer);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.hub_drawer_open, R.string.hub_drawer_close);
        // With the drawer indicator off, the toolbar shows the theme's back arrow, which goes back.
        drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
        // When the drawer indicator is on, the toggle handles the navigation click itself; this
        // listener runs only while the indicator is off.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawer.addDrawerListener(drawerToggle);
        mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Only the first move away from rest counts as the start of opening or closing.
                if (onDrawerSlide != null && drawerState == DrawerLayout.STATE_IDLE && newState != DrawerLayout.STATE_IDLE) {
                    if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                        // If the drawer is open at the first move, a close is starting. Example:
                        // IDLE to DRAGGING with the drawer shut calls openDrawerStarted once, and
                        // the later DRAGGING to SETTLING calls nothing.
                        onDrawerSlide.closeDrawerStarted();
                    } else {
                        onDrawerSlide.openDrawerStarted();
                    }
                }
                // Stored on every change, so the return to IDLE re-arms the check for the next
                // movement.
                drawerState = newState;
            }
        });
        // Sets the indicator to the drawer's current open or shut state.
        drawerToggle.syncState();

        ListView list = (ListView) findViewById(R.id.core_drawer_list);
        UserProfileHeader header = new UserProfileHeader(this);
        header.setActivity(this);
        // The header handles its own click, so it is not a selectable row; rows start at 1.
        list.addHeaderView(header, null, false);
        navigationAdapter = new NavigationAdapter(this, list, getSupportActionBar().getHeight());
        list.setAdapter(navigationAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel is collapsed as well, so the screen picked is not left behind the
                // expanded player.
                mDrawer.closeDrawer(GravityCompat.START);
                collapsePanel();
                // position still counts the header row; openScreen subtracts it.
                openScreen(position);
            }
        });
    }

    /**
     * position is the list position, the header being 0. A screen already shown is not opened
     * again.
     */
    private void openScreen(int position) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
        // item is the adapter row without the header, compared with NavigationAdapter's ITEM_
        // constants.
        int item = position - 1;
        switch (item) {
            case NavigationAdapter.ITEM_TRACKS:
                if (!(current instanceof QueueActivity)) {
                    QueueActivity.start(this, false);
                }
                break;
            case NavigationAdapter.ITEM_FAVOURITES:
                if (!(current instanceof FavoritesActivity)) {
                    FavoritesActivity.start(this, false);
                }
                break;
            case NavigationAdapter.ITEM_SOCIAL:
            case NavigationAdapter.ITEM_ACTIONS:
            case NavigationAdapter.ITEM_FIND_FRIENDS:
                // News, actions and find friends are the three pages of the social screen.
                int page = item - NavigationAdapter.ITEM_SOCIAL;
                // An open social screen only switches its page, so its state and the back stack
                // stay as they are. page is 0, 1 or 2 only while ITEM_SOCIAL, ITEM_ACTIONS and
                // ITEM_FIND_FRIENDS are consecutive in that order.
                if (current instanceof SocialMainActivity) {
                    ((SocialMainActivity) current).selectPage(page);
                } else {
                    // The page travels in the arguments, so a re-created fragment opens the same
                    // page again.
                    Bundle args = new Bundle();
                    args.putInt(SocialMainActivity.PAGE, page);
                    Fragment social = new SocialMainActivity();
                    social.setArguments(args);
                    replaceContent(social, SocialMainActivity.TAG);
                }
                break;
            case NavigationAdapter.ITEM_SEARCH:
                if (!(current instanceof SearchActivity)) {
                    SearchActivity.start(this);
                }
                break;
            case NavigationAdapter.ITEM_SETTINGS:
                if (!(current instanceof SettingsFragment)) {
                    replaceContent(new SettingsFragment(), SettingsFragment.TAG);
                }
                break;
        }
        // Runs for every row, including one whose screen was already showing, so the highlight
        // always follows the tap.
        selectNawPosition(position);
    }

    private void replaceContent(Fragment fragment, String tag) {
        // Each swap becomes a back stack entry, so back returns to the previous screen. With no
        // pop animations given, the animations play only on the way in.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    private void initPanel(Bundle savedInstanceState) {
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.core_sliding_layout);
        // The collapsed panel shows exactly the mini player's height.
        mSlidingLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.mini_player_size));
        if (savedInstanceState == null) {
            // On a first start the player is created here. After a re-creation the manager has
            // already restored it, so it is looked up by tag and the slide listener reaches the
            // live instance.
            playerFragment = new PlayerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.core_player_frame, playerFragment, PlayerFragment.TAG)
                    .commit();
        } else {
            playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
        }
        mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Slide events that arrive while the player has no view are dropped.
                if (playerFragment != null && playerFragment.getView() != null) {
                    playerFragment.onPanelSlide(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
    }

    public Toolbar initActionBar(boolean toArrow) {
        // The shorthand form always puts the main title back.
        return initActionBar(true, toArrow);
    }

    /**
     * initBar puts the toolbar's own title back in place of a view a screen put there (the search
     * bar). toArrow shows a back arrow instead of the drawer button.
     */
    public Toolbar initActionBar(boolean initBar, boolean toArrow) {
        if (initBar) {
            // Only one swapped-in view is tracked; it is removed and the slot goes back to the
            // main title.
            if (toolbarTitleView != mainTitleView) {
                toolbar.removeView(toolbarTitleView);
                toolbarTitleView = mainTitleView;
            }
            // If the main title was detached, it goes back at index 0, ahead of the badge, which
            // is appended at the end.
            if (mainTitleView.getParent() == null) {
                toolbar.addView(mainTitleView, 0);
            }
        }
        // With the indicator off, the toggle shows the up arrow set in initDrawer, and its click
        // goes back.
        drawerToggle.setDrawerIndicatorEnabled(!toArrow);
        return toolbar;
    }

    public void setTitleRoboto(int resId) {
        setTitleRoboto(getString(resId));
    }

    /**
     * A new title drops the subtitle; callers set the subtitle after the title.
     */
    public void setTitleRoboto(String text) {
        title.setText(text);
        subtitle.setVisibility(View.GONE);
    }

    public void setSubtitleRoboto(int resId) {
        setSubtitleRoboto(getString(resId));
    }

    public void setSubtitleRoboto(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(View.VISIBLE);
    }

    public void changeShadowVisibility(boolean isVisible) {
        shadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The fragment is told (hideKeyboard()) when a touch outside a field hides the keyboard.
     */
    public void setKeyBoardEvent(CoreFragment fragment) {
        // Only one fragment is kept: a later call replaces it, and null stops the calls.
        keyBoardFragment = fragment;
    }

    @Override
    protected void onKeyboardHidden() {
        if (keyBoardFragment != null) {
            keyBoardFragment.hideKeyboard();
        }
    }

    /**
     * The "playing from" badge is hidden on the screen it leads to, and on search, whose bar takes
     * the whole toolbar.
     */
    public void changeFromVisibility(CoreFragment fragment) {
        // A status below 0 or beyond the table matches no screen, so only search hides the badge.
        // Example: status 1 hides it on QueueActivity, FROM_SCREENS[1], and on search, and shows
        // it everywhere else.
        int from = PlayerController.getPlayingFromStatus();
        boolean hide = fragment instanceof SearchActivity
                || (from >= 0 && from < FROM_SCREENS.length && FROM_SCREENS[from].isInstance(fragment));
        if (hide) {
            // Removing a badge that is not attached leaves the toolbar as it is.
            toolbar.removeView(fromView);
        } else if (fromView.getParent() == null) {
            // The parent check prevents a second addView, which throws for a view that already has
            // a parent. The badge is appended last, where it was at first.
            toolbar.addView(fromView);
        }
    }

    public void setOnDrawerSlide(OnDrawerSlide onDrawerSlide) {
        this.onDrawerSlide = onDrawerSlide;
    }

    /**
     * position counts the header as 0, e.g. 1 is the tracks row.
     */
    public void selectNawPosition(int position) {
        navigationAdapter.selectPosition(position);
    }

    /**
     * The own profile (the header) was opened: no row stays selected.
     */
    public void updateAdapter() {
        // -1 matches no row.
        navigationAdapter.selectPosition(-1);
    }

    public void collapsePanel() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Same as collapsePanel.
     */
    public void collapsePlayer() {
        collapsePanel();
    }

    public void changeMiniPlayerState() {
        // Any state other than EXPANDED, for example COLLAPSED or ANCHORED, expands the panel, so
        // repeated calls toggle it.
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Called after a screen started playback: the source may have changed, so the badge is checked
     * again for the screen shown.
     */
    public void updateMiniPlayerFromView() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
        // If the content is not a CoreFragment, or is empty, the badge is left as it is.
        if (current instanceof CoreFragment) {
            changeFromVisibility((CoreFragment) current);
        }
    }

    public void onAddToFavouritesClick(MusicFeedViewHolder vh) {
        MusicFeed mf = vh.mf;
        // The new state is the opposite of the song's current flag. The analytics action is chosen
        // in this order: user page when the holder is from social, then news for a
        // NewsFavoritesViewHolder, otherwise playlist.
        boolean add = !mf.isFavorite;
        String action;
        if (add) {
            App.getFavoritesManager().addToFavorites(mf, null);
            action = vh.isFromSocial ? AnalyticsHelper.ADD_TO_FAV_FROM_USER_PAGE
                    : vh instanceof NewsFavoritesViewHolder ? AnalyticsHelper.ADD_TO_FAV_FROM_NEWS_PAGE
                    : AnalyticsHelper.ADD_TO_FAV_FROM_PLAYLIST_PAGE;
        } else {
            App.getFavoritesManager().removeFromFavorites(mf, null);
            action = vh.isFromSocial ? AnalyticsHelper.REMOVE_FROM_FAV_FROM_USER_PAGE
                    : vh instanceof NewsFavoritesViewHolder ? AnalyticsHelper.REMOVE_FROM_FAV_FROM_NEWS_PAGE
                    : AnalyticsHelper.REMOVE_FROM_FAV_FROM_PLAYLIST_PAGE;
        }
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FAVOURITES, action);
        // The player shows the heart of the song it plays.
        MusicFeed current = App.getPlayerController().getSelectedItem();
        // Matched by songID, not by reference. Only the player's item gets its flag set here, and
        // the event tells the player to redraw its heart.
        if (current != null && current.songID.equals(mf.songID)) {
            current.isFavorite = add;
            EventAddToFavNotif event = new EventAddToFavNotif();
            event.isAdded = add;
            EventBus.getDefault().post(event);
        }
    }

    public boolean isInFavorites(MusicFeed musicFeed) {
        return FavUtils.isInFavorites(musicFeed);
    }

    public void onGenerateClick(MusicFeedViewHolder vh) {
        onGenerateRequest(vh.mf);
    }

    @Override
    public void onGenerateRequest(MusicFeed mf) {
        // Opens the feed generator seeded with this song's title, album, artist and genre, as a
        // TRACK feed; onActivityResult acts on a result that returns under REQUEST_GENERATE.
        MainFeedActvity.startForResult(this, mf.title, mf.album, mf.artist, mf.genre, "TRACK");
    }

    /**
     * Defaults for screens that do not handle these themselves.
     */
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {
    }

    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {
    }

    public void onItemClick(MusicFeed song, int positionInAdapter) {
    }

    /**
     * With a rating chosen the message goes with it as the feed's rating comment; otherwise it is
     * sent as general feedback with the user's name and e-mail.
     */
    public void showDialogFeedBack(final int rating) {
        // Only the typed text is read, and an empty message is sent as it is.
        final EditText message = new EditText(this);
        message.setHint(R.string.hub_feedback_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.hub_feedback_title)
                .setView(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.hub_feedback_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = message.getText().toString();
                        // Both outcomes are ignored, so the user sees no confirmation and no
                        // error.
                        ConnectionCallback<JsonObject> callback = new ConnectionCallback<JsonObject>() {
                            @Override
                            public void success(JsonObject responseEntity) {
                            }

                            @Override
                            public void error(String errorCode) {
                            }
                        };
                        // Example: rating 4 sends rate feedback tied to the stored feed id, while
                        // rating 0 or below sends general feedback.
                        if (rating > 0) {
                            RequestUtil.MusicFeed.withTag(TAG).sendRateFeedBack(text, rating, App.getPrefs().getFeedID(), "101020", callback);
                        } else {
                            // Without a stored profile the name goes as null; the e-mail is still
                            // sent.
                            UserProfile profile = UserProfilePreference.toUserProfile();
                            RequestUtil.MusicFeed.withTag(TAG).sendFeedBack(text, profile != null ? profile.getName() : null,
                                    UserProfilePreference.getMail(), App.getPrefs().getFeedID(), "101020", callback);
                        }
                    }
                })
                .show();
    }

    public void onEventMainThread(NetworkDisappearEvent event) {
        // The flag is kept on the event object itself, so however many times that object is
        // delivered, the toast shows once.
        if (!event.isShownBefore) {
            event.isShownBefore = true;
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads wait for the storage permission; asked once per event.
     */
    public void onEventMainThread(MPermissionEvent event) {
        if (!event.isShown) {
            event.isShown = true;
            PermissionHelper.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission as it now stands, not grantResults, and any result under this
        // request code can resume the downloads.
        if (requestCode == PermissionHelper.REQUEST_PERMISSIONS && PermissionHelper.isStoragePermissionGranted()) {
            DownloadService.tryDownload();
        }
    }

    /**
     * A new feed restarts the player on it. Other results (photo picker, crop) were asked for by
     * the screen shown, which handles them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainFeedActvity.REQUEST_GENERATE) {
            if (resultCode == RESULT_OK) {
                // Raised before the restart, and left set until the queue is opened.
                isNewFeed = true;
                App.getPlayerController().restartAfterGenerating(this);
            }
        } else {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
            // With no screen in the container, the result is dropped.
            if (current != null) {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            collapsePanel();
        } else {
            // With an empty back stack this finishes the activity, since the queue is the bottom
            // screen.
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while the activity is paused are not received by it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate bound: the controller from activate() and the badge from
        // startWork().
        App.getPlayerController().deactivate();
        fromHolder.release();
        super.onDestroy();
    }
}
