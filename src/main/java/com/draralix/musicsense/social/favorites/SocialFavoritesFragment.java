/*
 * Fragment that shows one user's favorite songs and playlists in a staggered grid inside a
 * parallax pager, fetching both lists in parallel when its view is created. The two network
 * answers meet on the sync lock: the playlists callback records its answer, and the favorites
 * callback waits for it before building the adapter on the main thread. Once built, the adapter is
 * bound to the player and the fragment joins the event bus to scroll to the playing song; pause
 * and resume undo and redo both steps. Clicks from song rows come back through the adapter
 * callback methods and go to the player controller or the host activity.
 */
package com.draralix.musicsense.social.favorites;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.desmond.parallaxviewpager.RecyclerViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.ConnectionPool;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.events.UserScrollToPositionEvent;
import com.draralix.musicsense.favorites.FavoritesAdapter;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.queue.QueueFragmentCallback;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.news.NewsAdapterCallback;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;
import com.draralix.musicsense.views.tabstrip.CustomTabChanger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SocialFavoritesFragment extends RecyclerViewFragment
        implements NewsAdapterCallback {

    /**
     * Argument key that carries the id of the user this page shows.
     */
    public static final String USER_ID = "user_id";

    /**
     * Set under sync when the playlists request finishes, whether it succeeded or failed, and
     * cleared by the favorites callback once it has stopped waiting.
     */
    private boolean isGetAnswer = false;

    /**
     * Also tags every request this fragment sends, so all of them can be stopped together.
     */
    public static final String TAG = SocialFavoritesFragment.class.getSimpleName();
    @BindView(R.id.queue_recycler_view)
    RecyclerView mRecyclerList;
    @BindView(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_load_progress)
    ProgressBar mRecyclerLoadProgress;
    private SocialFavoritesQueueAdapter mAdapter;
    private Unbinder unbinder;

    private StaggeredGridLayoutManager mLayoutMgr;

    private QueueFragmentCallback mCallback;
    private ItemTouchHelper mItemTouchHelper;

    private String id;
    /**
     * Written by the playlists callback and read on the main thread when the adapter is built; it
     * stays null when the request fails.
     */
    private volatile ArrayList<Playlist> playlists = null;
    /**
     * Lock and monitor that the favorites callback waits on until the playlists answer is in.
     */
    private final Object sync = new Object();
    /**
     * Stores the playlists answer under sync and wakes the favorites callback if it is already
     * waiting. A failed request wakes it too, and the list is built without playlists.
     */
    ConnectionCallback<JsonObject> playlistCallback = new ConnectionCallback<JsonObject>() {
        @Override
        public void error(String errorCode) {
            synchronized (sync) {
                isGetAnswer = true;
                sync.notifyAll();
            }
        }

        @Override
        public void success(JsonObject responseEntity) {
            synchronized (sync) {

                playlists = Playlist.parseData(responseEntity);
                isGetAnswer = true;
                sync.notifyAll();
            }
        }
    };


    /**
     * Handles the favorites answer. It may block on sync, so all view work is posted to the main
     * looper.
     */
    ConnectionCallback<JsonObject> favCallback = new ConnectionCallback<JsonObject>() {

        @Override
        public void error(final String errorCode) {
            // A failed favorites request hides the progress bar and shows the error code as a
            // toast on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Views are null after onDestroyView unbinds them, so an answer that arrives
                    // late does nothing.
                    if (mRecyclerList != null) {
                        mRecyclerLoadProgress.setVisibility(View.GONE);
                        ErrorUtil.showErrorToast(getActivity(), errorCode, false);
                    }
                }
            });
        }

        @Override
        public void success(final JsonObject responseEntity) {

            // Wait until the playlists answer has arrived
            synchronized (sync) {
                // There is no wait if the playlists answer has already arrived. An interrupt ends
                // the wait early, and the list is then built with whatever playlists holds.
                if (!isGetAnswer) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

            }
            // Resetting the flag makes a later favorites answer wait for a new playlists answer.
            isGetAnswer = false;

            // Songs are read from the result.songs array of the response.
            JsonArray array = responseEntity
                    .get("result").getAsJsonObject().get("songs")
                    .getAsJsonArray();
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerList != null) {
                        mRecyclerList.setVisibility(View.VISIBLE);
                        mRecyclerLoadProgress.setVisibility(View.GONE);

                        mRecyclerList.setHasFixedSize(true);
                        // The second argument tells the parser whether the page id is "me".
                        ArrayList<MusicFeed> musicFeed = MusicFeed
                                .fromJsonArray(array, id.equals("me"));

                        // When the parent supports it, the parent's tab for this fragment type is
                        // updated with the song count.
                        if (musicFeed != null)
                            if (getParentFragment() instanceof CustomTabChanger) {
                                ((CustomTabChanger) getParentFragment()).changeTabs(SocialFavoritesFragment.this.getClass(), musicFeed.size());
                            }
                        if (playlists != null && !playlists.isEmpty())
                            changeDecoration(true);
                        // playlists may be null here, and the adapter then leaves out the
                        // playlists row.
                        mAdapter = new SocialFavoritesQueueAdapter(musicFeed, id, getActivity(),
                                SocialFavoritesFragment.this, playlists);

                        mRecyclerList.setAdapter(mAdapter);
                        mAdapter.bindAdapterToPlayer();

                        // A sticky registration delivers the last UserScrollToPositionEvent at
                        // once. The check prevents registering a second time; a paused page
                        // registers when it resumes.
                        if (isResumed() && !EventBus.getDefault().isRegistered(SocialFavoritesFragment.this)) {
                            EventBus.getDefault().registerSticky(SocialFavoritesFragment.this);
                        }
                    }
                }
            });
        }
    };

    /**
     * The user id travels in the fragment arguments, which Android keeps when it re-creates the
     * fragment; onCreateView reads it back.
     */
    public static SocialFavoritesFragment newInstance(String userID) {
        SocialFavoritesFragment socialFavoritesFragment = new SocialFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userID);
        socialFavoritesFragment.setArguments(bundle);
        return socialFavoritesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getString(USER_ID);
        }
        View root = inflater.inflate(R.layout.simple_recycler_view, container, false);
        unbinder = ButterKnife.bind(this, root);

        initViews();

        // The list stays hidden behind the progress bar until the favorites callback shows it.
        mRecyclerLoadProgress.setVisibility(View.VISIBLE);
        mRecyclerList.setVisibility(View.INVISIBLE);
        return root;
    }

    /**
     * Returns true after scrolling the parent header back to 0 when the content fits without
     * scrolling. It returns false otherwise, including before the adapter exists.
     */
    public boolean changeScroll() {
        boolean res = false;
        if (mAdapter != null && !mAdapter.isScrollable() && getParentFragment() != null) {
            Log.d("SizeOfEndView", "scroll");
            ((UserNewActivity) getParentFragment()).scrollHeader(0);
            res = true;
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {

        // Playlists are requested first, 20 of them from offset 0. Both requests carry TAG, so
        // onDetach can stop them.
        RequestUtil.MusicFeed.withTag(TAG).getPlaylists(id, 20, 0, playlistCallback);

        RequestUtil.MusicFeed.withTag(TAG)
                .favorites(favCallback, id, 777);
        mRefreshLayout.setDistanceToTriggerSync(175000);
        mLayoutMgr = new StaggeredGridLayoutManager(getResources()
                .getInteger(R.integer.span_user_page), StaggeredGridLayoutManager.VERTICAL);

        final boolean isBigScreen = getResources().getBoolean(R.bool.is_big_screen);

        mRecyclerList.setLayoutManager(mLayoutMgr);
        // Gives the list and a zero scroll offset to the parallax base class before its scroll
        // listener is installed.
        mRecyclerView = mRecyclerList;
        mScrollY = 0;
        setRecyclerViewOnScrollListener();
    }

    private void changeDecoration(boolean hasPlaylists) {
    }

    /**
     * Handles the sticky scroll event only once; the flag set on the event keeps another page, or
     * a later registration, from acting on it again.
     */
    public void onEvent(UserScrollToPositionEvent event) {

        final PlayerController playerController = App.getPlayerController();

        if (!event.isShownBefore) {
            event.isShownBefore = true;


            if (playerController != null && mAdapter != null && mAdapter.getItems() != null) {
                boolean isFound = false;
                int pos = 0;
                // pos ends one past the index of the selected song: a match at index 2 leaves pos
                // at 3, and no match resets it to 0.
                for (MusicFeed musicFeed : mAdapter.getItems()) {
                    pos++;
                    if (musicFeed.songID.equals(playerController.getSelectedItem().songID)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound)
                    pos = 0;

                final int scrollPos = pos;
                Handler handler = new Handler();
                Log.d(TAG, "scroll started");
                // After 150 ms the list scrolls to pos + 1, which is position 4 in that example or
                // position 1 when nothing matched. The null check covers views destroyed in the
                // meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerList != null)
                            mRecyclerList.scrollToPosition(scrollPos + 1);
                    }
                }, 150);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any requests tagged by this fragment that are still running.
        ConnectionPool.get().stopConnections(TAG);
    }

    @Override

    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement QueueFragmentCallback; otherwise attaching fails with a
        // message that names this class.
        try {
            mCallback = (QueueFragmentCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getClass().toString()
                    + " must implement QueueFragmentCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AttachedToWindow", "attached " + getParentFragment().toString());

        Log.d("AttachedToWindow", "attached " + toString());
        // Rebinds after a pause and joins the bus again. On the first load the adapter is bound in
        // the posted runnable instead.
        if (mAdapter != null) {
            mAdapter.bindAdapterToPlayer();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the bus and the player while paused stops scroll events and clears the playing
        // highlight; onResume restores both.
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            mAdapter.unbindAdapterFromPlayer();
        }
    }

    @Override
    public void onAddToFavouritesClick(MusicFeedViewHolder vh) {
        // Marks the holder as coming from the social page before the activity handles the click.
        vh.isFromSocial = true;
        ((CoreActivity) getActivity()).onAddToFavouritesClick(vh);
    }

    @Override
    public boolean isInFavorites(MusicFeed musicFeed) {
        return ((CoreActivity) getActivity()).isInFavorites(musicFeed);
    }

    @Override
    public void onGenerateClick(MusicFeedViewHolder vh) {
        MusicFeed mf = vh.mf;
        // mCallback comes from the host activity in onAttach.
        if (mCallback != null) {
            mCallback.onGenerateRequest(mf);
        }
    }

    @Override
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {
    }

    @Override
    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {

    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        // Clicking the song that is already selected toggles play and pause. Any other song
        // replaces the player's list with this page's songs.
        MusicFeed current = App.getPlayerController().getSelectedItem();
        if (current != null && current.equals(song)) {
            App.getPlayerController().togglePlayPause();
        } else {
            App.getPlayerController().setSongsList(
                    mAdapter.getSongs());
            // The adapter position minus the leading rows gives the index in that list; for
            // example, position 5 with both the header and playlists rows gives 3.
            App.getPlayerController().playSong(song, positionInAdapter - mAdapter.getAdditionalItems(), PlayerController.PLAYING_FROM_SOCIAL);
            UserProfile userProfile = ((UserNewActivity) getParentFragment()).getCurrentUserProfile();
            // When the parent has the viewed user's profile, that profile is recorded as the
            // source of what is playing.
            if (userProfile != null)
                App.getPlayerController().setCurrentPlayingObject(userProfile);
            ((CoreActivity) getActivity())
                    .updateMiniPlayerFromView();
        }
    }

    @Override
    public void onFavouritesSwapped(boolean favIsNotEmpty) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife sets the bound views to null here, which the posted callbacks check before
        // they touch them.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setScrollOnLayoutManager(int scrollY) {
        // Restores a header scroll by placing the first item scrollY pixels above the top; a
        // scrollY of 120 gives an offset of -120.
        mLayoutMgr.scrollToPositionWithOffset(0, -scrollY);
    }
}
