/*
 * Shows a user's followers or followings in a scrolling list inside a parent fragment, filling the
 * list from a server response and keeping it current from EventBus events. Subclasses supply the
 * request, the empty page, the tab position and the class used as the tab key. The main path is
 * onAttach, which reads the user id from the parent, then onCreateView, which binds views, builds
 * the adapter and calls send, which calls sendReq. The response reaches handleReq or handleError,
 * which post their view changes to the main thread through updateView and refreshList. The
 * parent's tab count is updated whenever the list changes.
 */
package com.draralix.musicsense.social.follow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.desmond.parallaxviewpager.RecyclerViewFragment;
import com.desmond.parallaxviewpager.ScrollTabHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.AddToFriendsEvent;
import com.draralix.musicsense.events.UserAddRemoveEvent;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.services.SocialGenerator;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.scrollable.UsersRecyclerAdapter;
import com.draralix.musicsense.social.search.SocialUserSearchAdapter;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.views.swipyrefreshlayout.SwipyRefreshLayout;
import com.draralix.musicsense.views.tabstrip.CustomTabChanger;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Any parent fragment must implement IdGetter, or onAttach throws. initRecyclerView also casts the
 * parent to SocialUserViewHolder.ActivityCallback.
 */
public abstract class AbstractFollowFragment extends RecyclerViewFragment {
    protected static final String TAG = AbstractFollowFragment.class.getName();
    @BindView(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @BindView(R.id.queue_recycler_view)
    RecyclerView queueRecyclerView;
    @BindView(R.id.recycler_load_progress)
    ProgressBar recyclerLoadProgress;
    @BindView(R.id.empty_image)
    ImageView mEmptyImage;
    @BindView(R.id.empty_text)
    FontedTextView mEmptyText;
    @BindView(R.id.layout_empty)
    RelativeLayout mLayoutEmpty;
    LinearLayoutManager layoutManager;
    SocialUserSearchAdapter userAdapter;
    /**
     * Set in onAttach from the parent; the value "me" turns on the live updates for the signed-in
     * user's following list.
     */
    protected String id = null;
    protected Unbinder unbinder;
    /**
     * Taken from App in onCreateView; refreshList does not use this field and builds its own
     * SocialGenerator instead.
     */
    SocialGenerator socialGenerator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.simple_recycler_view, container,
                false);
        // Binding has to come first, because initRecyclerView and send both touch the bound views.
        // The friends list is refreshed before the first request goes out.
        setHasOptionsMenu(true);
        unbinder = ButterKnife.bind(this, root);
        setPosition();
        initRecyclerView();
        socialGenerator = App.getSocialGenerator();
        socialGenerator.updateFriendsListOfId();
        send();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A missing parent is not an IdGetter either, so it throws as well.
        if (getParentFragment() instanceof IdGetter) {
            id = ((IdGetter) getParentFragment()).getUserId();
        } else {
            throw new RuntimeException("implement IdGetter");
        }
    }

    public interface IdGetter {
        String getUserId();
    }

    public boolean changeScroll() {
        boolean changeScroll = true;
        // The result is true only when the adapter is a UsersRecyclerAdapter that reports it
        // cannot scroll and a parent exists. In that case the parent's header is scrolled back to
        // 0.
        if (userAdapter != null && userAdapter instanceof UsersRecyclerAdapter && !((UsersRecyclerAdapter) userAdapter).isScrollable()
                && getParentFragment() != null) {
            Log.d("SizeOfEndView", "scroll");
            ((UserNewActivity) getParentFragment()).scrollHeader(0);
        } else {
            changeScroll = false;
        }
        return changeScroll;
    }

    public abstract void setPosition();

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only between onResume and onPause; the matching unregister in onPause
        // stops duplicate registration when the fragment resumes again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(UserAddRemoveEvent userAddRemoveEvet) {
        // Only the signed-in user's following list rebuilds itself here; a followers list only
        // updates the one changed item.
        if (this instanceof FollowingFragment && id != null && id.equals("me")) {
            // isFirstTime is cleared on the shared event object, so only the first subscriber to
            // see it rebuilds a list.
            if (userAddRemoveEvet.isFirstTime) {
                userAddRemoveEvet.isFirstTime = false;
                ArrayList<UserProfile> users = new ArrayList<>();
                if (userAddRemoveEvet.userProfile instanceof UserProfile) {
                    if (userAddRemoveEvet.isAdd) {
                        users.add((UserProfile) userAddRemoveEvet.userProfile);
                    }
                    // On an add, the new user is placed first and every current item follows. On a
                    // remove, only the item whose id matches is dropped: items [A,B] with B
                    // removed give [A], and the tab shows 1.
                    for (SimplifiedUserProfile simplifiedUserProfile : userAdapter.getItems()) {
                        if (userAddRemoveEvet.isAdd || !userAddRemoveEvet.userProfile.getId().equals(simplifiedUserProfile.getId())) {
                            users.add((UserProfile) simplifiedUserProfile);
                        }
                    }
                    refreshList(users);
                    if (getParentFragment() instanceof CustomTabChanger) {
                        int size = users.size();
                        ((CustomTabChanger) getParentFragment()).changeTabs(getCurrentClass(), size);
                    }
                }
            }
        } else if (this instanceof FollowersFragment) {
            if (!userAddRemoveEvet.isFollower) {
                userAdapter.updateItem(userAddRemoveEvet.userProfile);
            }
        }
    }

    public void onEvent(AddToFriendsEvent addToFriendsEvent) {
        if (this instanceof FollowersFragment) {
            // Same first-subscriber guard as in the UserAddRemoveEvent handler.
            if (addToFriendsEvent.isFirstTime) {
                addToFriendsEvent.isFirstTime = false;
                ArrayList<UserProfile> users = new ArrayList<>();
                if (addToFriendsEvent.userProfile instanceof UserProfile) {
                    UserProfile userProfile = UserProfilePreference.toUserProfile();
                    // The signed-in user's own entry is dropped unless this is an add; if the
                    // stored profile is null, every item is kept. Items [Me,X] with isAdd false
                    // give [X].
                    for (SimplifiedUserProfile simplifiedUserProfile : userAdapter.getItems()) {
                        if (userProfile == null || !simplifiedUserProfile.getId().equals(userProfile.getId()) || addToFriendsEvent.isAdd) {
                            users.add((UserProfile) simplifiedUserProfile);
                        }
                    }
                    if (addToFriendsEvent.isAdd) {
                        // On an add, the signed-in user goes to the top, so [X] becomes [Me,X].
                        users.add(0, UserProfilePreference.toUserProfile());
                    }
                    userAdapter.setItems(users);
                    if (getParentFragment() instanceof CustomTabChanger) {
                        int size = 0;
                        if (users != null) {
                            size = users.size();
                        }
                        ((CustomTabChanger) getParentFragment()).changeTabs(getCurrentClass(), size);
                    }
                }
            }
        }
    }

    public void initRecyclerView() {
        mRefreshLayout.setDistanceToTriggerSync(175 * 1000);
        layoutManager = new LinearLayoutManager(getActivity());
        queueRecyclerView.setLayoutManager(layoutManager);
        queueRecyclerView.setHasFixedSize(true);
        // Inside a tabbed parent the adapter is a UsersRecyclerAdapter, told whether this is a
        // followers list; otherwise it is a plain search adapter. Both start empty.
        if (getParentFragment() instanceof ScrollTabHolder) {
            userAdapter = new UsersRecyclerAdapter(new ArrayList<SimplifiedUserProfile>(), (SocialUserViewHolder.ActivityCallback) getParentFragment(), getActivity().getApplicationContext(), this instanceof FollowersFragment);
        } else {
            userAdapter = new SocialUserSearchAdapter(new ArrayList<SimplifiedUserProfile>(), (SocialUserViewHolder.ActivityCallback) getParentFragment(), getActivity().getApplicationContext());
        }
        queueRecyclerView.setAdapter(userAdapter);
        // The inherited mRecyclerView and mScrollY are set here, before
        // setRecyclerViewOnScrollListener is called.
        mRecyclerView = queueRecyclerView;
        mScrollY = 0;
        setRecyclerViewOnScrollListener();
    }

    public void send() {
        // The list stays hidden behind the spinner until refreshList, or a subclass's emptyPage,
        // changes the visibility.
        recyclerLoadProgress.setVisibility(View.VISIBLE);
        queueRecyclerView.setVisibility(View.INVISIBLE);
        sendReq();
    }

    protected abstract void sendReq();

    public void handleReq(JsonObject responseEntity) {
        // Parsing needs a totalCount and an items member; a JSON null items leaves users null.
        int totalCount = responseEntity.get("totalCount").getAsInt();
        JsonArray jsonArray;
        if (responseEntity.get("items").isJsonNull()) {
            jsonArray = null;
        } else {
            jsonArray = responseEntity.get("items").getAsJsonArray();
        }
        ArrayList<UserProfile> users = null;
        if (jsonArray != null) {
            users = UserProfile.parseArray(jsonArray);
        }
        // && binds tighter than ||. A non-empty list is always shown, and so is any result when
        // there is no parent or the parent is a ScrollTabHolder. For example, an empty items array
        // under some other parent leads to the empty page and a tab count of 0.
        if (users != null && !users.isEmpty() || (getParentFragment() == null || getParentFragment() instanceof ScrollTabHolder)) {
            updateView(users, totalCount);
        } else {
            // The view changes are posted to the main looper, so they run on the UI thread
            // whatever thread the callback came on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    emptyPage();
                    if (getParentFragment() instanceof CustomTabChanger) {
                        ((CustomTabChanger) getParentFragment()).changeTabs(getCurrentClass(), 0);
                    }
                }
            });
        }
    }

    /**
     * A failed request ends the loading state, keeps the current items and shows the error.
     */
    public void handleError(final String errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // After onDestroyView the bound fields are null, so a late error does nothing.
                if (mRefreshLayout != null) {
                    refreshList(null);
                    ErrorUtil.showErrorToast(getActivity(), errorCode, false);
                }
            }
        });
    }

    public abstract void emptyPage();

    protected abstract Class getCurrentClass();

    protected void updateView(final ArrayList<UserProfile> users, int totalCount) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The tab count is the size of the list, or 0 when it is null.
                refreshList(users);
                if (getParentFragment() instanceof CustomTabChanger) {
                    int size = 0;
                    if (users != null) {
                        size = users.size();
                    }
                    ((CustomTabChanger) getParentFragment()).changeTabs(getCurrentClass(), size);
                }
            }
        });
    }

    protected void refreshList(ArrayList<UserProfile> users) {
        // On a followers list of someone the current user follows, make sure the current user is shown
        if (this instanceof FollowersFragment) {
            SocialGenerator socialGenerator = new SocialGenerator();
            // Applies only when the profile being viewed is one the signed-in user follows.
            boolean isFollowingByMe = socialGenerator.userIds.contains(id);
            if (isFollowingByMe && users != null) {
                boolean haveUserWithThatID = false;
                for (UserProfile userProfile : users
                ) {
                    // The search stops at the first entry whose id equals the stored user id. If
                    // there is none, the user is put first: followers [A,B] become [Me,A,B].
                    boolean contains = userProfile.getId().equals(UserProfilePreference.id);
                    if (contains) {
                        haveUserWithThatID = true;
                        break;
                    }
                }
                if (!haveUserWithThatID) {
                    users.add(0, UserProfilePreference.toUserProfile());
                }
            }
        }
        // After onDestroyView the bound views are null, so the views are left alone. A null list
        // leaves the adapter's items as they are and only ends the loading state.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            recyclerLoadProgress.setVisibility(View.GONE);
            queueRecyclerView.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            if (users != null) {
                userAdapter.setItems(users);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null; a second call would throw.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setScrollOnLayoutManager(int scrollY) {
        // Item 0 is placed scrollY pixels above the top, so a scrollY of 120 gives an offset of
        // -120, in step with the shared header.
        layoutManager.scrollToPositionWithOffset(0, -scrollY);
    }
}
