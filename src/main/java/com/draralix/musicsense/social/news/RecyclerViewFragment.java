/*
 * Shows a paged feed of news or action items in a RecyclerView inside a swipe refresh layout, and
 * keeps it in step with event bus messages. onCreateView picks the layout from newsType, and
 * onViewCreated wires the views. It then either creates an adapter and requests the first page, or
 * reuses an adapter that already holds items and only rebinds it to the player. sendReq asks
 * RequestUtil.MusicFeed for items before a timestamp, and its callback posts UI updates to the
 * main looper: a first load replaces the list and later loads append to it. Event bus registration
 * follows resume, pause and the presence of loaded items, and events can reload the list, scroll
 * it or prepend a user action.
 */
package com.draralix.musicsense.social.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.events.EventUpdateListActions;
import com.draralix.musicsense.events.NewsScrollToPositionEvent;
import com.draralix.musicsense.events.UserNewsEventAdd;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RecyclerViewFragment extends Fragment {
    /**
     * Read by onCreateView, sendReq and changePadding, and passed to the adapter, so it must be
     * set before the view is created; newInstance leaves it null, which gives the news layout.
     */
    public NewsType newsType;
    ProgressBar recyclerLoadProgress;

    @BindView(R.id.layout_empty)
    RelativeLayout mLayoutEmpty;
    /**
     * Nullable because the binding looks this view up as optional; the empty-state code checks for
     * null before using it.
     */
    @Nullable
    @BindView(R.id.empty_news_image)
    ImageView mEmptyImage;

    public static RecyclerViewFragment newInstance() {
        return new RecyclerViewFragment();
    }

    public enum NewsType {
        MAIN_NEWS,
        ACTION
    }

    private static final String TAG = RecyclerViewFragment.class.getName();
    private static final int ITEM_COUNT = 100;

    private int currentTotal = 15;
    RecyclerView mRecyclerView;
    private NewsAdapter mAdapter;
    private List<Object> mContentItems = new ArrayList<>();

    private Unbinder unbinder;
    /**
     * True while the next non-empty result should replace the list rather than append to it;
     * updateList sets it, and a successful load or an empty first result clears it.
     */
    boolean isFirtsTime = true;
    /**
     * Makes one sendReq ignore the loaded items and page from the current time; sendReq resets it
     * before it sends the request.
     */
    private boolean isFromStart = false;
    SwipyRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (newsType == NewsType.ACTION) {
            view = inflater.inflate(R.layout.fragment_actions_page, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_news_page, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The flag is cleared on the event object itself, so a given event reloads the list once, even
     * when it is delivered again as a sticky event.
     */
    public void onEvent(EventUpdateListActions event) {
        if (event.isFirstTime) {
            event.isFirstTime = false;
            isFromStart = true;
            updateList();
        }
    }

    /**
     * Setting isFirtsTime makes the coming result replace the adapter contents instead of being
     * appended to them.
     */
    private void updateList() {
        isFirtsTime = true;
        sendReq();
    }

    public void sendReq() {
        String before = "";
        // Page from the oldest loaded item, or start from now
        if (mAdapter.getContents() != null && !mAdapter.getContents().isEmpty() && !isFromStart) {
            ArrayList<NewsModel> models = mAdapter.getContents();
            NewsModel newsModel = models.get(models.size() - 1);
            before = newsModel.date;
        } else {
            Calendar cal = Calendar.getInstance();
            // The literal 'Z' is only correct because the next line sets the formatter's time zone
            // to UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            before = sdf.format(cal.getTime());
        }
        // Cleared before the response arrives, so a later swipe pages from the oldest loaded item
        // again.
        isFromStart = false;
        // The callback's thread is not relied on: view changes in success are posted to the main
        // looper, and in error to the refresh layout.
        RequestUtil.MusicFeed.withTag(TAG)
                .news(before, newsType, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                        try {
                            // A null or empty result counts as no more items and takes the else
                            // branch below.
                            final ArrayList<NewsModel> newsModels = NewsModel.parseNews(responseEntity);
                            if (newsModels != null && !newsModels.isEmpty()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerLoadProgress.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        if (mLayoutEmpty != null)
                                            mLayoutEmpty.setVisibility(View.GONE);
                                        refreshLayout.setRefreshing(false);
                                        if (isFirtsTime) {
                                            // Runs before setContent because the padding depends
                                            // on the type of the first item of the new batch.
                                            changePadding(newsModels);
                                            mAdapter.setContent(newsModels);
                                            isFirtsTime = false;
                                        } else {
                                            mAdapter.addContent(newsModels);
                                        }
                                        // Rebinds the adapter to the player after every load, so
                                        // newly added items are included.
                                        mAdapter.bindAdapterToPlayer();
                                        mAdapter.notifyDataSetChanged();
                                        // The bus is joined only after a non-empty load while
                                        // resumed; onPause leaves it and onResume joins it again.
                                        // Events reach this fragment only after data has arrived,
                                        // and sticky ones are delivered then.
                                        if (isResumed() && !EventBus.getDefault().isRegistered(RecyclerViewFragment.this)) {
                                            EventBus.getDefault().registerSticky(RecyclerViewFragment.this);
                                        }
                                    }
                                });
                            } else {
                                // An empty page shows the empty state only when nothing is shown
                                // yet; when items are already loaded it only stops the refresh
                                // spinner.
                                if (isFirtsTime || mAdapter.getContents() == null || mAdapter.getContents().isEmpty()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerLoadProgress.setVisibility(View.GONE);
                                            refreshLayout.setVisibility(View.INVISIBLE);
                                            if (mLayoutEmpty != null) {
                                                mLayoutEmpty.setVisibility(View.VISIBLE);
                                                if (mEmptyImage != null) {
                                                    mEmptyImage.setVisibility(View.VISIBLE);
                                                    mEmptyImage.setImageResource(R.drawable.group_2);
                                                }
                                            }
                                        }
                                    });
                                    // Cleared on the callback thread, not inside the posted
                                    // runnable, so it is already false by the time that runnable
                                    // runs.
                                    isFirtsTime = false;
                                }
                                if (refreshLayout != null) {
                                    refreshLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(String errorCode) {
                        try {
                            Log.d("New", "er");
                            if (refreshLayout != null) {
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                        // A failed first load ends too; a swipe asks again.
                                        recyclerLoadProgress.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Only ACTION lists change padding. Both sides get margin_news and the bottom 0, while the top
     * is card_7dp_margin when the first item is one of the four listed types and 0 otherwise.
     */
    private void changePadding(ArrayList<NewsModel> newsModels) {
        if (newsType == NewsType.ACTION && newsModels != null && !newsModels.isEmpty()) {
            if (mRecyclerView != null) {
                NewsModel newsModel = newsModels.get(0);
                String type = newsModel.type;
                if (type.equals("FACEBOOK_REGISTRATION") || type.equals("NEW_FOLLOWER") ||
                        type.equals("LIKE_SONG") || type.equals("LIKE_PLAYLIST")) {
                    mRecyclerView.setPadding(App.get().getResources().getDimensionPixelOffset(R.dimen.margin_news),
                            App.get().getResources().getDimensionPixelOffset(R.dimen.card_7dp_margin),
                            App.get().getResources().getDimensionPixelOffset(R.dimen.margin_news), 0);

                } else {
                    mRecyclerView.setPadding(App.get().getResources().getDimensionPixelOffset(R.dimen.margin_news),
                            0, App.get().getResources().getDimensionPixelOffset(R.dimen.margin_news), 0);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the player binding is released here; the adapter and its items stay on the fragment
        // for a later view.
        if (mAdapter != null) {
            mAdapter.unbindAdapterFromPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matches the success path: the fragment joins the bus only when it already shows items,
        // and the isRegistered check avoids a second registration.
        if (mAdapter != null && mAdapter.getContents() != null && !mAdapter.getContents().isEmpty()
                && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The flag on the event makes one delivery do the scroll; the target is the row after the one
     * findElement returns.
     */
    public void onEvent(NewsScrollToPositionEvent event) {
        if (!event.isShownBefore) {
            event.isShownBefore = true;
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(mAdapter.findElement() + 1);
            }
        }
    }

    /**
     * Only ACTION lists take the item, and the first of them to handle the event clears its flag,
     * so it is prepended once.
     */
    public void onEvent(UserNewsEventAdd userNewsEventAdd) {
        try {
            if (userNewsEventAdd.isFirstTime && newsType == NewsType.ACTION) {
                userNewsEventAdd.isFirstTime = false;
                if (mAdapter != null) {
                    mAdapter.addContentToStart(userNewsEventAdd.newsModel);
                    mAdapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are found by hand; only mLayoutEmpty and mEmptyImage come from the
        // ButterKnife binding.
        refreshLayout = ((SwipyRefreshLayout) view.findViewById(R.id.refresh_layout));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.queue_recycler_view);
        recyclerLoadProgress = (ProgressBar) view.findViewById(R.id.recycler_load_progress);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                R.color.recycler_bg_color_second));

        ArrayList<NewsModel> newsModels = new ArrayList<NewsModel>();
        // A reused adapter with items skips the request, so returning to this fragment does not
        // fetch the first page again.
        boolean shouldLoad = true;
        // The adapter outlives the view. If it already holds items, they are rebound to the player
        // without a new request.
        if (mAdapter != null) {
            if (mAdapter.getContents() != null && !mAdapter.getContents().isEmpty()) {
                shouldLoad = false;
            }
        }
        if (mAdapter == null) {
            // Starts with an empty list, which sends sendReq down the "page from now" branch on
            // the first load.
            mAdapter = new NewsAdapter(newsModels, getParentFragment(), newsType);
        }
        mRecyclerView.setAdapter(mAdapter);
        initRefreshLayout();
        if (shouldLoad) {
            // The spinner stays up and the list hidden until success or error hides the spinner
            // and shows the list again.
            recyclerLoadProgress.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            sendReq();
        } else {
            mAdapter.bindAdapterToPlayer();
        }
    }

    private void initRefreshLayout() {
        // Each swipe calls sendReq whatever its direction, so it pages from the oldest loaded
        // item, unless isFromStart was set.
        refreshLayout.setDistanceToTriggerSync(60);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                currentTotal = currentTotal + 15;
                sendReq();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mLayoutEmpty and mEmptyImage, so callbacks that arrive after the view is gone skip
        // those views through their null checks.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
