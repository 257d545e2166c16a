/*
 * Hosts a three-page pager (main news feed, actions feed, user search) under a tab strip built
 * from custom icon tabs. The actions tab carries a red dot view: EventBus events for added users
 * or first-time action updates reveal it while another page is showing, and selecting the actions
 * page hides it and clears the notification count. onCreateView reads the start page from the
 * arguments and builds the pager. onResume registers for events and sets the title, and onPause
 * unregisters. Clicks on news items drive the player with a song list that setSongsFromNews must
 * supply first.
 */
package com.draralix.musicsense.social;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.EventActionUpdated;
import com.draralix.musicsense.events.EventClearNotifCount;
import com.draralix.musicsense.events.EventUpdateListActions;
import com.draralix.musicsense.events.UserAddRemoveEvent;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.social.follow.AbstractFollowFragment;
import com.draralix.musicsense.social.follow.FollowersFragment;
import com.draralix.musicsense.social.follow.FollowingFragment;
import com.draralix.musicsense.social.news.NewsAdapterCallback;
import com.draralix.musicsense.social.news.RecyclerViewFragment;
import com.draralix.musicsense.social.search.SocialSearchFragment;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.tabstrip.CustomTabChanger;
import com.draralix.musicsense.views.tabstrip.PagerSlidingTabStrip;
import com.draralix.musicsense.views.tabstrip.TabType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SocialMainActivity extends CoreFragment implements SocialUserViewHolder.ActivityCallback, AbstractFollowFragment.IdGetter, CustomTabChanger, NewsAdapterCallback {

    /**
     * Argument key for the page index to open on (0 news, 1 actions, 2 search), read by getArgs.
     */
    public static final String PAGE = "page";
    /**
     * The back-stack tag used by start comes from RecyclerViewFragment's class name, not from this
     * class.
     */
    public static final String TAG = RecyclerViewFragment.class.getName();
    /**
     * Main-thread handler used by showDot. It clears its pending messages first, so a burst of
     * events produces a single EventUpdateListActions post.
     */
    Handler handlerDot = new Handler(Looper.getMainLooper());
    private PagerSlidingTabStrip tabs;
    private ViewPager mViewPager;
    private CategoriesFragmentAdapter adapter;
    private View dotView;
    /**
     * Stays 0, the news page, when the fragment has no arguments.
     */
    private int pageNumber;
    /**
     * Remains null until setSongsFromNews is called; while it is null, clicking a song that is not
     * already selected does nothing.
     */
    private ArrayList<MusicFeed> songsFromNews;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            changeTitle(position);
            // Page indexes map to navigation positions offset by 3, so page 0 selects nav item 3
            // and page 2 selects nav item 5.
            coreActivity.selectNawPosition(position + 3);
            if (position == 1 && dotView != null) {
                dotView.setVisibility(View.GONE);
            }
            // Viewing the actions page counts as reading its notifications, so the count is
            // cleared both for subscribers and in stored preferences.
            if (position == 1) {
                EventClearNotifCount event = new EventClearNotifCount();
                EventBus.getDefault().post(event);
                UserProfilePreference.clearNotif();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The context must be a CoreActivity, or the cast throws. The fragment replaces the main
     * content area and is added to the back stack, so Back returns to the previous screen.
     */
    public static void start(Context context) {
        Fragment myFragment = new SocialMainActivity();

        FragmentTransaction ft = ((CoreActivity) context)
                .getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.activity_core_main_content, myFragment,
                TAG);
        ft.addToBackStack(null);

        ft.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_social_main, container, false);
        ButterKnife.bind(this, view);
        initBar(false);
        // getArgs must run before setupPagerSlidingTabs, because the pager and tab selection are
        // set from pageNumber.
        getArgs();
        setupPagerSlidingTabs(view);
        hideKeyboard(view);


        return view;
    }

    private void getArgs() {
        Bundle args = getArguments();
        if (args != null) {
            pageNumber = args.getInt(PAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so the onEvent handlers only
        // run while the fragment is resumed.
        coreActivity.getSupportActionBar().setElevation(0);
        EventBus.getDefault().register(this);
        // The title follows pageNumber from the arguments, not the pager's current item.
        changeTitle(pageNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler and the next by the onEvent name and the parameter type.
     */
    public void onEvent(UserAddRemoveEvent userAddRemoveEvet) {
        if (userAddRemoveEvet.isAdd) {
            showDot();
        }
    }

    public void onEvent(EventActionUpdated actionUpdated) {
        if (actionUpdated.isFirstTime) {
            // The flag is cleared on the event object itself, so a later delivery of the same
            // instance does not show the dot again.
            actionUpdated.isFirstTime = false;
            showDot();
        }
    }

    /**
     * The dot is revealed only when the actions page is not current and the views exist. Any
     * pending post is cancelled, then EventUpdateListActions is posted after 1000 ms. For example,
     * events at 0, 300 and 600 ms produce one post at 1600 ms.
     */
    private void showDot() {
        handlerDot.removeCallbacksAndMessages(null);
        if (dotView != null) {
            if (mViewPager != null && mViewPager.getCurrentItem() != 1) {
                dotView.setVisibility(View.VISIBLE);
            }
        }
        handlerDot.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventUpdateListActions());
            }
        }, 1000);

    }

    private void setupPagerSlidingTabs(View convertView) {

        tabs = (PagerSlidingTabStrip) convertView.findViewById(R.id.social_main_tabs);

        mViewPager = (ViewPager) convertView.findViewById(R.id.tabs_view_pager);
        adapter = new CategoriesFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Sets the start page before the tab strip attaches, so the strip picks up the right
        // initial item.
        mViewPager.setCurrentItem(pageNumber);

        tabs.setViewPager(mViewPager);

        tabs.setOnPageChangeListener(pageChangeListener);
        // Opening straight on the actions page clears its badge, as selecting that page does.
        if (pageNumber == 1) pageChangeListener.onPageSelected(pageNumber);

        // Highlights the starting tab explicitly in the strip.
        tabs.updateSelection(pageNumber);
    }

    public void selectPage(int pagerPosition) {
        mViewPager.setCurrentItem(pagerPosition);
    }

    private void changeTitle(int pos) {
        int stringId = 0;
        // Positions outside 0 to 2 fall through with stringId left at 0, and that value is passed
        // to setTitleRoboto.
        switch (pos) {
            case 0:
                stringId = R.string.navigation_social;
                break;
            case 1:
                stringId = R.string.navigation_actions;
                break;
            case 2:
                stringId = R.string.navigation_find_friends;
                break;
        }
        coreActivity.setTitleRoboto(stringId);
    }

    /**
     * Builds the pages and their icon tabs. FragmentPagerAdapter calls getItem only when the
     * page's fragment is not already held by the child FragmentManager.
     */
    public class CategoriesFragmentAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        public CategoriesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            RecyclerViewFragment actionsFragment;
            // Pages 0 and 1 are the same RecyclerViewFragment type and differ only in the newsType
            // set after construction.
            switch (position) {
                case 0:
                    fragment = RecyclerViewFragment.newInstance();
                    ((RecyclerViewFragment) fragment).newsType = RecyclerViewFragment.NewsType.MAIN_NEWS;
                    break;
                case 1:
                    actionsFragment = RecyclerViewFragment.newInstance();
                    actionsFragment.newsType = RecyclerViewFragment.NewsType.ACTION;
                    fragment = actionsFragment;
                    break;
                case 2:
                    fragment = SocialSearchFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, getCustomTabView and changeTitle; a position
            // without a case gets a null fragment or tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are just index strings; the strip shows the custom icon views instead.
            return "" + position;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View customTab = null;
            TabType tabType = null;
            switch (position) {
                case 0:
                    customTab = coreActivity.getLayoutInflater().inflate(R.layout.pst_image_tab, null);
                    tabType = new TabType(TabType.IMAGE, R.drawable.ic_action_news);
                    customTab.setTag(tabType);
                    break;
                case 1:
                    // Only the actions tab uses the dot layout. Its red dot view is kept in
                    // dotView for showDot and the page listener.
                    customTab = coreActivity.getLayoutInflater().inflate(R.layout.pst_image_dot_tab, null);
                    tabType = new TabType(TabType.IMAGE, R.drawable.actions);
                    customTab.setTag(tabType);
                    dotView = customTab.findViewById(R.id.red_dot_view);
                    break;
                case 2:
                    customTab = coreActivity.getLayoutInflater().inflate(R.layout.pst_image_tab, null);
                    tabType = new TabType(TabType.IMAGE, R.drawable.ic_action_social);
                    customTab.setTag(tabType);
                    break;
            }
            return customTab;
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes showDot and the page listener skip the detached tab view
        // through their null checks.
        dotView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public String getUserId() {
        // The literal "me" is the user id given to the follow fragments through IdGetter.
        return "me";
    }

    @Override
    public void changeTabs(Class aClass, int number) {
        // Follower counts are stored and shown on tab 2. Following counts, and any other class, go
        // to tab 1, but only following counts are stored. For example, FollowersFragment with 12
        // stores 12 and sets tab 2 to 12.
        int pos = 1;
        if (aClass == FollowersFragment.class) {
            UserProfilePreference.putFollowers(number);
            pos = 2;
        } else if (aClass == FollowingFragment.class) {
            UserProfilePreference.putFollowing(number);
            pos = 1;
        }
        tabs.changeNumberAtPosition(pos, number);
    }


    public void selectPosition(int navPos) {
        mViewPager.setCurrentItem(navPos);
    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        MusicFeed selectedItem = App.getPlayerController().getSelectedItem();
        // Clicking the song that is already selected toggles play and pause. Otherwise
        // songsFromNews becomes the player's queue, and playback starts at the song's index in
        // that list.
        if (selectedItem != null && selectedItem.equals(song)) {
            App.getPlayerController().togglePlayPause();
        } else {
            if (songsFromNews != null) {
                App.getPlayerController().setSongsList(songsFromNews);
                App.getPlayerController().playSong(song, songsFromNews.indexOf(song), PlayerController.PLAYING_FROM_SOCIAL);
                coreActivity.updateMiniPlayerFromView();
            }
        }
    }

    public void setSongsFromNews(ArrayList<MusicFeed> musicFeeds) {
        this.songsFromNews = musicFeeds;
    }
}
