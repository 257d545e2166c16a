/*
 * Shows the favorite songs in a swipeable list with a header of playlists above it, both fed by
 * CursorLoaders on the host activity's loader manager. onCreateView binds views, builds the
 * adapter and starts loader 2 (favorites, newest insert first) and LOADER_PLAYLIST_ID (playlists,
 * newest added first); onLoadFinished posts favorites cursors to the adapter and creates or
 * refreshes the playlist header. Adapter callbacks send row taps to the player controller, deletes
 * to the favorites manager and generate requests to the host activity. onResume attaches the
 * adapter callback, player binding and toolbar-title listener, onPause detaches them, and
 * onDestroyView destroys both loaders before unbinding views.
 */
package com.draralix.musicsense.favorites;

import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.events.UnregisterBusEvent;
import com.draralix.musicsense.favorites.suggest.SuggestFragment;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playlists.PlaylistViewHolder;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsFragment;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.util.layoutManagers.NpaLinearLayoutManager;

import de.greenrobot.event.EventBus;

public class FavoritesActivity extends CoreFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, FavoritesAdapterCallback {

    public static final String TAG = FavoritesActivity.class.getSimpleName();
    /**
     * Loader id for the playlists cursor; the favorites cursor uses the literal id 2, so the two
     * must stay different or onCreateLoader and onLoadFinished would mix them up.
     */
    private static final int LOADER_PLAYLIST_ID = 45;
    /**
     * Main-thread handler used to push adapter work out of the current callback into a later turn
     * of the message loop.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @BindView(R.id.favorites_recycler_view)
    RecyclerView mRecyclerList;
    @BindView(R.id.empty_content)
    View mEmptyLayout;
    @BindView(R.id.empty_fav_image)
    ImageView mEmptyImage;
    @BindView(R.id.favorites_empty)
    View mFavEmptyText;
    @BindView(R.id.queue_fab)
    FloatingActionButton mFloatingButton;
    @BindView(R.id.header_container)
    LinearLayout headerContainer;
    private FavoritesAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private Unbinder unbinder;
    private boolean isSongLoaderStarted = false;
    /**
     * Null until the first non-empty playlist cursor arrives; from then on it owns the inflated
     * header row and later cursors only replace its data.
     */
    private PlaylistViewHolder playlistViewHolder;
    private boolean isScrolling;
    /**
     * Most recent overlay added from the toolbar title, kept so its animations can be ended or
     * reversed on the next click.
     */
    private SuggestFragment suggestFragment;
    /**
     * True after a title click added the overlay, false after one popped it; every click flips it.
     */
    public boolean isOpenedHistory = false;

    /**
     * Replaces the main content container with a new instance, passing needsToScroll under the
     * USE_SCROLLING key; commitAllowingStateLoss lets the transaction run even after the activity
     * has saved its state, at the cost of that change not being restored.
     */
    public static void start(CoreActivity coreActivity, boolean needsToScroll) {
        FavoritesActivity favoritesActivity = new FavoritesActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("USE_SCROLLING", needsToScroll);
        favoritesActivity.setArguments(bundle);

        coreActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, favoritesActivity, TAG)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        App.getFavoritesManager().getFavorites(null, false);
        App.getFavoritesManager().getPlaylistsSync();
        unbinder = ButterKnife.bind(this, rootView);
        // Reset for each new view so the next playlist cursor inflates a fresh header into this
        // view's headerContainer instead of updating a holder tied to a destroyed view.
        playlistViewHolder = null;
        // Starts with no cursor; rows only appear once loader 2 delivers one through
        // onLoadFinished.
        mAdapter = new FavoritesAdapter(null, coreActivity, this);

        // Must follow the bind and adapter creation above, since it attaches mAdapter to the bound
        // RecyclerView.
        initViews();
        getArgs();
        initBar(false);
        isSongLoaderStarted = false;
        // initLoader reuses a live loader with the same id and redelivers its last cursor,
        // otherwise it creates one through onCreateLoader; both ids are destroyed in onDestroyView
        // so each new view gets fresh loaders.
        coreActivity.getSupportLoaderManager().initLoader(LOADER_PLAYLIST_ID, null, this);
        coreActivity.getSupportLoaderManager().initLoader(2, null, this);
        coreActivity.setTitleRoboto(R.string.title_activity_fav);
        return rootView;
    }

    private void getArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing key defaults to false.
            isScrolling = bundle.getBoolean("USE_SCROLLING", false);
        }
    }

    private void scrollToPos() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != coreActivity) {
            setHistoryClick(false);
            coreActivity.smallArrowQueue.setVisibility(View.GONE);
        }
        // Broadcast to every subscriber of UnregisterBusEvent on the default bus.
        EventBus.getDefault().post(new UnregisterBusEvent());
        if (mAdapter != null) {
            // Detaching the callback and the player binding here means a paused screen receives
            // neither adapter events nor player updates until onResume restores them.
            mAdapter.setAdapterCallback(null);
            mAdapter.unbindAdapterFromPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        coreActivity.selectNawPosition(2);
        if (null != coreActivity) {
            setHistoryClick(true);
            coreActivity.smallArrowQueue.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null) {
            mAdapter.setAdapterCallback(this);
            // The bind is posted rather than run inline, so it happens after the rest of the
            // resume work on the main thread has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.bindAdapterToPlayer();
                }
            });
        }
    }

    private void initViews() {
        final NpaLinearLayoutManager llm = new NpaLinearLayoutManager(coreActivity);
        mRecyclerList.setLayoutManager(llm);
        mRecyclerList.setAdapter(mAdapter);
        // Drag is disabled (0) and only right swipes are recognized; CustomSwipeCallback handles
        // the swipe and draws the fade.
        ItemTouchHelper.SimpleCallback simpleItemSwipeCallback = new CustomSwipeCallback(0, ItemTouchHelper.RIGHT);
        mItemTouchHelper = new ItemTouchHelper(simpleItemSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerList);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return id == 2 ? new CursorLoader(coreActivity,
                Tables.FavoritesColumns.CONTENT_URI,
                null,
                null,
                null,
                "insert_time DESC") :
                id == LOADER_PLAYLIST_ID ?
                        new CursorLoader(coreActivity, Tables.PlaylistColumns.CONTENT_URI, null, null, null, "added_time DESC") : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        L.d(TAG, "loader finished count = " + (data == null ? 0 : data.getCount()));
        switch (loader.getId()) {
            case 2:
                // The swap is posted to the main handler, so the adapter receives the cursor only
                // after this callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.swapCursor(data);
                        scrollToPos();
                    }
                });
                break;
            case LOADER_PLAYLIST_ID:
                // A null or empty playlist cursor is ignored only while no header exists; for
                // example, a first result of 0 rows returns here and inflates nothing, a later
                // result of 3 rows builds the header, and after that even an empty result goes on
                // to setNewPlaylists.
                if (null == data || data.getCount() == 0)
                    if (playlistViewHolder == null)
                        return;

                if (playlistViewHolder == null) {
                    // Inflated with a null parent, so the root's layout attributes are dropped and
                    // addView gives it headerContainer's default layout params.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.playlist_recycler_view, null, false);
                    headerContainer.addView(view);
                    playlistViewHolder = new PlaylistViewHolder(view,
                            Playlist.fromCursorArray(data),
                            coreActivity,
                            UserProfilePreference.getUserId());
                    playlistViewHolder.isFromFavorites = true;
                    playlistViewHolder.attachData();
                } else {
                    playlistViewHolder.setNewPlaylists(Playlist.fromCursorArray(data));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 2:
                break;
        }
    }

    @Override
    public void onGenerateClick(MusicFeedViewHolder vh) {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_FAV_PAGE);
        coreActivity.onGenerateRequest(vh.mf);
    }

    @Override
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {
        L.d(TAG, "onDeleteAccepted");
        MusicFeed mf = vh.mf;
        mf.isFavorite = false;
        App.getFavoritesManager().removeFromFavorites(mf, null);
    }

    @Override
    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {
        L.d(TAG, "onDeleteCancelled");
        vh.setIsRecyclable(true);
        mAdapter.notifyElementChanged(vh.getAdapterPosition());
    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        MusicFeed current = App.getPlayerController().getSelectedItem();
        if (current != null && current.equals(song)) {
            App.getPlayerController().togglePlayPause();
        } else {
            App.getPlayerController().playSong(song, positionInAdapter, PlayerController.PLAYING_FROM_FAVORITES);
            coreActivity.updateMiniPlayerFromView();
        }
    }

    @Override
    public void onFavouritesSwapped(boolean isEmpty) {
        if (mRecyclerList != null) {
            if (isEmpty) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyImage.setImageResource(R.drawable.favorites_empty);
                mFavEmptyText.setVisibility(View.VISIBLE);
                mRecyclerList.setVisibility(View.INVISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mRecyclerList.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.queue_fab)
    public void fabClick() {
        if (coreActivity != null) {
            ChooseElementsFragment.start(coreActivity, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != coreActivity) {
            coreActivity.getSupportLoaderManager().destroyLoader(2);
            coreActivity.getSupportLoaderManager().destroyLoader(LOADER_PLAYLIST_ID);
        }
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swipe-only callback: onMove returns false, so rows can never be reordered by dragging.
     */
    private class CustomSwipeCallback extends ItemTouchHelper.SimpleCallback {
        public CustomSwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
            L.d(TAG, "onSwiped " + direction);
            if (vh instanceof FavoritesAdapter.FavoritesViewHolder) {
                MusicFeed mf = ((FavoritesAdapter.FavoritesViewHolder) vh).mf;
                vh.setIsRecyclable(true);
                L.d(TAG, "current vh = " + vh.toString());
                mAdapter.notifyItemSwiped(vh.getAdapterPosition());
                mAdapter.notifyElementChanged(vh.getAdapterPosition());
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (viewHolder instanceof FavoritesAdapter.FavoritesViewHolder) {
                FavoritesAdapter.FavoritesViewHolder vh = (FavoritesAdapter.FavoritesViewHolder) viewHolder;
                int maxTrans = vh.swipeableView.getWidth();
                float alpha = (dX != 0) ? 1 - 0.95f * Math.abs(dX / maxTrans) : 1;
                vh.swipeableView.setTranslationX(dX);
                vh.swipeableView.setAlpha(alpha);
            }
        }
    }

    /**
     * Installs or clears the toolbar-title listener; each click alternates between adding a new
     * SuggestFragment over the main content on the back stack and reversing its rotation, then
     * popping it after a delay.
     */
    public void setHistoryClick(boolean isClickable) {
        if (null != coreActivity && null != coreActivity.toolbarTitleView) {
            if (isClickable) {
                coreActivity.toolbarTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isOpenedHistory) {
                            // Any earlier overlay has its animations ended before a new instance
                            // replaces the reference.
                            if (suggestFragment != null) {
                                suggestFragment.endAnimations();
                            }
                            suggestFragment = new SuggestFragment();
                            coreActivity.getSupportFragmentManager().beginTransaction()
                                    .add(R.id.activity_core_main_content, suggestFragment, SuggestFragment.TAG)
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        } else {
                            // Within this class, isOpenedHistory becomes true only after the add
                            // branch has assigned suggestFragment.
                            suggestFragment.rotateAnimation(90, 0);
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The pop waits 350 ms after the reverse rotation starts; a screen
                            // left by then has no manager to pop from.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getFragmentManager() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }, 350);
                        }

                        // Flipped after either branch, so the next click takes the other one.
                        isOpenedHistory = !isOpenedHistory;
                    }
                });
            } else {
                coreActivity.toolbarTitleView.setOnClickListener(null);
            }
        }
    }
}
