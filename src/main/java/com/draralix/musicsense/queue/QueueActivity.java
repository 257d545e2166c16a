/*
 * Fragment that shows the listening queue. A cursor loader over the music feed table fills a
 * QueueAdapter. Swiping a row sends a like or dislike event, and a left swipe also deletes that
 * song from the feed table. Pull-to-refresh asks the app's feed generator for more items, and the
 * fetch callbacks stop the spinner. A history sync started in onCreateView, if it returns
 * anything, turns the toolbar title into a toggle for a FeedHistoryFragment. The adapter is bound
 * to the player in onResume and released in onPause, and the loader is started once per view and
 * destroyed in onDestroyView.
 */
package com.draralix.musicsense.queue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.ListeningEvent;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsFragment;
import com.draralix.musicsense.queue.feedHistory.FeedHistoryFragment;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.services.FeedGenerator;
import com.draralix.musicsense.services.HistoryManager;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.util.TitleUtil;
import com.draralix.musicsense.util.layoutManagers.NpaLinearLayoutManager;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import ru.draralix.playercore.PlayerService;

/**
 * Acts as the loader callbacks for loader id 1, the feed progress listener, the history sync
 * listener and, passed into QueueAdapter, the adapter callback for row clicks.
 */
public class QueueActivity extends CoreFragment implements LoaderManager.LoaderCallbacks<Cursor>, FeedGenerator.OnFeedGenerationProgressNotifier, HistoryManager.OnHistorySync {
    public static final String TAG = "QueueActivity";
    /**
     * Flipped on every title click, so it picks between adding a history fragment and closing the
     * one this screen last added.
     */
    public boolean isOpenedHistory = false;

    @BindView(R.id.queue_recycler_view)
    RecyclerView mRecyclerList;
    @BindView(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @BindView(R.id.queue_fab)
    FloatingActionButton floatingButton;
    private QueueAdapter mAdapter;

    /**
     * Taken from the USE_SCROLLING argument and used up once by scrollToPos after the first cursor
     * arrives.
     */
    private boolean isScrolling;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Swipe offset in pixels, one list item high, that a row must pass before its swipe icon
     * starts to slide.
     */
    private float dragStartDistance;
    FeedHistoryFragment historyFragment;
    /**
     * Guards loader id 1 so initLoader and destroyLoader each act only when the other one ran
     * last.
     */
    private boolean isLoaderWork = false;

    /**
     * Replaces the main content with a new queue screen and adds it to the back stack, so back
     * returns to the previous screen. The activity must be a CoreActivity or the cast throws. With
     * useScroll true, the list jumps to the player's selected position once the first cursor is
     * swapped in.
     */
    public static void start(Activity activity, boolean useScroll) {

        QueueActivity fragment = new QueueActivity();

        Bundle args = new Bundle();
        args.putBoolean("USE_SCROLLING", useScroll);
        fragment.setArguments(args);

        FragmentTransaction transaction = ((CoreActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.activity_core_main_content, fragment, TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.recycler_view_parent_fragment, container, false);

        ButterKnife.bind(this, v);

        // The adapter starts without a cursor; rows only appear once onLoadFinished swaps one in.
        mAdapter = new QueueAdapter(null, getActivity(), this);

        initRecyclerListener();
        initViews();
        getArgs();

        coreActivity = (CoreActivity) getActivity();
        initBar(false);

        HistoryManager historyManager = new HistoryManager();
        // Asks for 20 history entries from offset 0; the answer arrives in onHistorySyncEnd.
        historyManager.getHistory(20, 0, getActivity(), this);
        initLoader();
        coreActivity.collapsePlayer();

        CoreActivity.isNewFeed = false;

        // getDimension returns pixels, the same unit as the dX values that onChildDraw compares
        // against this.
        dragStartDistance = getResources().getDimension(R.dimen.song_list_item_height);

        return v;
    }

    /**
     * Uses the activity's loader manager with id 1, the only id onCreateLoader serves. The flag
     * stops a second call from re-initialising it.
     */
    public void initLoader() {
        if (!isLoaderWork) {
            getActivity().getSupportLoaderManager().initLoader(1, null, this);
            isLoaderWork = !isLoaderWork;
        }
    }

    /**
     * Destroys loader id 1 and clears the flag, so the next initLoader builds a new CursorLoader.
     */
    public void destroyLoader() {
        if (isLoaderWork) {
            coreActivity.getSupportLoaderManager().destroyLoader(1);
            isLoaderWork = !isLoaderWork;
        }
    }

    private void getArgs() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isScrolling = arguments.getBoolean("USE_SCROLLING", false);
        }
    }

    /**
     * One-shot: clearing the flag first keeps later cursor swaps from scrolling again. The 400 ms
     * delay gives the list time to lay out the new rows, and any exception from the service lookup
     * or the scroll is dropped, leaving the list where it is.
     */
    private void scrollToPos() {
        if (isScrolling) {
            isScrolling = false;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    try {
                        int pos = PlayerService.getSharedService().getSelectedPosition();
                        mRecyclerList.scrollToPosition(pos);
                    } catch (Exception e) {

                    }
                }
            }, 400);
        }
    }

    public void initRecyclerListener() {
        // When a recycled holder had isClicked set, the shared isShownRate flag is raised, so
        // QueueAdapter stops giving position 25 the rate layout.
        mRecyclerList.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof QueueFeedViewHolder && ((QueueFeedViewHolder) holder).isClicked)
                    QueueAdapter.isShownRate = true;
            }
        });
    }

    /**
     * Installs or removes the toolbar title's click listener. Each click either adds a new
     * FeedHistoryFragment over the content, ending the previous one's animations first, or plays
     * the open one's closing rotation and then pops the back stack.
     */
    public void setHistoryClick(boolean isClickable) {
        if (coreActivity != null && coreActivity.toolbarTitleView != null) {
            if (isClickable) {
                coreActivity.toolbarTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isOpenedHistory) {
                            if (historyFragment != null)
                                historyFragment.endAnimations();
                            historyFragment = new FeedHistoryFragment();
                            // commitAllowingStateLoss lets the add go through even after the
                            // activity has saved its state.
                            if (coreActivity != null)
                                coreActivity.getSupportFragmentManager().beginTransaction()
                                        .add(R.id.activity_core_main_content, historyFragment, FeedHistoryFragment.TAG)
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                        } else {
                            // The pop waits 350 ms so the 90-to-0 degree rotation can play before
                            // the history fragment goes.
                            historyFragment.rotateAnimation(90f, 0f);
                            Handler handler = new Handler(Looper.getMainLooper());
                            // A screen left by then has no manager to pop from.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getFragmentManager() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }, 350);
                        }
                        isOpenedHistory = !isOpenedHistory;
                    }
                });
            } else {
                coreActivity.toolbarTitleView.setOnClickListener(null);
            }
        }
    }

    /**
     * Removes the title listener and the arrow so other screens sharing the toolbar can't open
     * history. It also detaches the adapter from the player and its callback while this screen is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (coreActivity != null) {
            setHistoryClick(false);
            coreActivity.smallArrowQueue.setVisibility(View.GONE);
        }

        if (mAdapter != null) {
            mAdapter.setAdapterCallback(null);
            mAdapter.unbindAdapterFromPlayer();
        }
    }

    /**
     * Reverses onPause. The adapter gets this fragment back as its callback and registers with the
     * player. The history toggle and arrow return only if a history sync has been recorded.
     */
    @Override
    public void onResume() {
        super.onResume();
        coreActivity.selectNawPosition(1);

        if (mAdapter != null) {
            mAdapter.setAdapterCallback(this);
            Log.d("notifyDataChange", "bindAdapterToPlayer");
            mAdapter.bindAdapterToPlayer();
        }

        if (UserProfilePreference.isHistorySync()) {
            setHistoryClick(true);
            coreActivity.smallArrowQueue.setVisibility(View.VISIBLE);
        }
        coreActivity.setTitleRoboto(getResources().getString(R.string.title_activity_queue));
        TitleUtil.prepareTitle(coreActivity);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before super so it stops delivering cursors to a view that is
        // being torn down.
        if (coreActivity != null) {
            destroyLoader();
        }
        super.onDestroyView();
    }

    private void initViews() {
        // The refresh fires after a 60-unit pull.
        mRefreshLayout.setDistanceToTriggerSync(60);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                L.d(TAG, "onRefresh " + direction);
                // Uses the stored seed count, or the adapter's row count when that is zero. For
                // example, a seed count of 0 with 45 rows loaded passes 20 and 45 to getMoreFeed.
                int currentCount = App.getPrefs().getSeedCurrentCount();
                if (currentCount == 0)
                    currentCount = mAdapter.getItemCount();
                Log.d("CurrentSeedCount", "" + currentCount);
                App.getFeedGenerator().getMoreFeed(coreActivity, App.getPrefs().getFeedID(), 20, currentCount, QueueActivity.this, false, null);
            }
        });

        NpaLinearLayoutManager llm = new NpaLinearLayoutManager(coreActivity);
        mRecyclerList.setLayoutManager(llm);
        mRecyclerList.setAdapter(mAdapter);
        // A drag mask of 0 turns off reordering, so only left and right swipes are handled.
        ItemTouchHelper.SimpleCallback simpleItemSwipeCallback = new CustomSwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        mItemTouchHelper = new ItemTouchHelper(simpleItemSwipeCallback);

        mItemTouchHelper.attachToRecyclerView(mRecyclerList);
    }

    @OnClick(R.id.queue_fab)
    public void clickFab() {
        if (coreActivity != null)
            ChooseElementsFragment.start(coreActivity, false);
    }

    /**
     * Id 1 queries the whole feed table: a null projection, selection and sort order give every
     * column and row in the provider's default order. Any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("LoaderInfo", "onCreateLoader");
        switch (id) {
            case 1:
                return new CursorLoader(
                        coreActivity,   // Context
                        Tables.MusicFeedColumns.CONTENT_URI,
                        null,    // projection
                        null,                    //     selectionClause
                        null,   // selectionArgs
                        null);
            default:
                // An invalid id was passed in
                return null;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("notifyDataChanged", "onLoadFinished");
        L.d(TAG, "loader finished count = " + (data == null ? 0 : data.getCount()));
        switch (loader.getId()) {
            case 1:
                Log.d("notifyDataChanged", "swapCursor" + mAdapter.toString() + "  " + mAdapter.getItemCount());
                // The scroll runs after the swap so the target position already exists in the
                // adapter.
                mAdapter.swapCursor(data);
                scrollToPos();
                break;
        }
    }

    /**
     * Swapping in null makes the adapter let go of the cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("LoaderInfo", "onLoaderReset");
        switch (loader.getId()) {
            case 1:
                mAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * A click on the song already selected toggles play and pause. Any other song is played from
     * the queue at its adapter position, and the mini player is refreshed.
     */
    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        L.d(TAG, "onItemClick " + song);
        MusicFeed current = App.getPlayerController().getSelectedItem();
        if (current != null && current.equals(song)) {
            App.getPlayerController().togglePlayPause();
        } else {
            App.getPlayerController().playSong(song, positionInAdapter, PlayerController.PLAYING_FROM_QUEUE);
            coreActivity.updateMiniPlayerFromView();
        }
    }

    @Override
    public void onStartFetchingFeed() {
    }

    @Override
    public void onDoneFetchingFeed() {
        if (mRefreshLayout != null) {
            // post runs setRefreshing on the view's UI thread, whichever thread calls this.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onErrorFetchingFeed(String error) {
        if (mRefreshLayout != null) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onHistorySyncEnd(final boolean isEmpty) {
        // Posted to the main looper because the listener and visibility changes touch views. An
        // empty sync leaves the title unclickable. A non-empty one records the sync so onResume
        // later turns the toggle back on, and shows the arrow only while this fragment is visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isEmpty) {
                    setHistoryClick(true);
                    UserProfilePreference.writeSyncHistory();
                    if (coreActivity != null && isVisible())
                        coreActivity.smallArrowQueue.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * A right swipe sends a like and springs the row back into place. A left swipe sends a
     * dislike, fades the row's background and deletes the song from the feed table.
     */
    private class CustomSwipeCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Never changed here, so item swipes stay enabled.
         */
        private boolean isSwipe = true;

        public CustomSwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {

            Log.d("RecyclerStart", "isItemViewSwipeEnabled");

            return isSwipe;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Returning 0 blocks swiping for a touched rate row and for the row held in the shared
            // mExpandedItemHolder; every other row gets the left and right directions.
            if (viewHolder != null && viewHolder instanceof QueueFeedViewHolder && ((QueueFeedViewHolder) viewHolder).isTouched) {
                Log.d("SwipeEnableInfo", "getSwipeDirs");
                return 0;
            } else if (viewHolder != null && viewHolder instanceof QueueViewHolder &&
                    QueueViewHolder.mExpandedItemHolder != null && QueueViewHolder.mExpandedItemHolder.equals(viewHolder)) {
                return 0;
            } else
                return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            Log.d("RecyclerStart", "onMove");
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirection) {
            // Swipes on a touched rate row are only logged.
            if (viewHolder != null && viewHolder instanceof QueueFeedViewHolder && ((QueueFeedViewHolder) viewHolder).isTouched) {
                Log.d("SwipeEnableInfo", "onSwiped");
            } else {
                // Every holder the adapter creates is a QueueViewHolder or its subclass, so this
                // cast holds for other rows.
                MusicFeed mf = ((QueueViewHolder) viewHolder).mf;
                switch (swipeDirection) {
                    case ItemTouchHelper.RIGHT:
                        // clearView resets the row before notifyItemChanged rebinds it, and
                        // restorePosition and collapseMenuInstantly put the row back in its
                        // resting layout.
                        clearView(mRecyclerList, viewHolder);
                        App.getEventSender().sendEvent(mf, -1, ListeningEvent.ListeningEventTypes.LIKE);
                        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_LIKE,
                                AnalyticsHelper.LIKE_SONG);
                        viewHolder.setIsRecyclable(true);
                        mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());

                        ((QueueViewHolder) viewHolder).restorePosition();
                        ((QueueViewHolder) viewHolder).collapseMenuInstantly();
                        break;
                    case ItemTouchHelper.LEFT: // song is removed from the queue
                        App.getEventSender().sendEvent(mf, -1, ListeningEvent.ListeningEventTypes.DISLIKE);
                        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_LIKE,
                                AnalyticsHelper.DISLIKE_SONG);
                        // The holder is not recycled while its 100 ms fade runs, and fillAfter
                        // keeps it faded. The row is deleted by song_id, so every row of that song
                        // in the feed table goes.
                        viewHolder.setIsRecyclable(false);

                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
                        alphaAnimation.setDuration(100);
                        alphaAnimation.setFillAfter(true);
                        ((QueueViewHolder) viewHolder).undercover.startAnimation(alphaAnimation);

                        coreActivity.getContentResolver().delete(Tables.MusicFeedColumns.CONTENT_URI,
                                "song_id=?", new String[]{mf.songID});
                        break;
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            Log.d("RecyclerStart", "onChildDraw");
            Log.d("onChildDrawPos", dX + "");
            try {
                QueueViewHolder vh = (QueueViewHolder) viewHolder;
                if (vh instanceof QueueFeedViewHolder && ((QueueFeedViewHolder) vh).isTouched) {
                    Log.d("SwipeEnableInfo", "onChildDraw");
                } else {
                    if (dX > 0) {
                        vh.swipeNegative.setVisibility(View.INVISIBLE);
                        vh.positiveIcon.setVisibility(View.VISIBLE);
                        vh.negativeIcon.setVisibility(View.INVISIBLE);

                        if (dX >= dragStartDistance)
                            vh.positiveIcon.setTranslationX((dX - dragStartDistance) / 2);
                        else
                            vh.positiveIcon.setTranslationX(0);

                        vh.undercover.setBackgroundColor(getResources().getColor(R.color.item_positive_swipe_color));
                    } else {
                        vh.swipePositive.setVisibility(View.INVISIBLE);
                        vh.positiveIcon.setVisibility(View.INVISIBLE);
                        vh.negativeIcon.setVisibility(View.VISIBLE);

                        if (dX <= -dragStartDistance) {
                            vh.negativeIcon.setTranslationX((dragStartDistance + dX) / 2);
                        } else {
                            vh.negativeIcon.setTranslationX(0);
                        }

                        vh.undercover.setBackgroundColor(getResources().getColor(R.color.item_negative_swipe_color));
                    }

                    // Once the finger is up or the row is back at 0, both swipe backgrounds are
                    // shown again.
                    if (!isCurrentlyActive || dX == 0) {
                        vh.swipeNegative.setVisibility(View.VISIBLE);
                        vh.swipePositive.setVisibility(View.VISIBLE);
                    }

                    vh.swipeableView.setTranslationX(dX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
