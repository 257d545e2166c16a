/*
 * Shows a user's profile page as a fragment: a collapsing header with the avatar, name and
 * location, a follow or edit button, and three counted tabs (favorites, following, followers) in a
 * parallax view pager. The static start methods place it in the host activity's main content
 * container and add it to the back stack. onCreateView binds views, sets up the navigation button,
 * then calls loadProfile; for another user that starts a profile request whose reply is posted to
 * the main thread and applied by preparePage. Tab fragments report list scrolls, which drive
 * scrollHeader to shrink the header, avatar and title block, and report counts through changeTabs.
 */
package com.draralix.musicsense.social;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.desmond.parallaxviewpager.ParallaxFragmentPagerAdapter;
import com.desmond.parallaxviewpager.ParallaxViewPagerChangeListener;
import com.desmond.parallaxviewpager.RecyclerViewFragment;
import com.desmond.parallaxviewpager.ScrollTabHolder;
import com.google.gson.JsonObject;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.editprofile.EditProfileActivity;
import com.draralix.musicsense.events.AddToFriendsEvent;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.queue.QueueFragmentCallback;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.social.favorites.SocialFavoritesFragment;
import com.draralix.musicsense.social.follow.AbstractFollowFragment;
import com.draralix.musicsense.social.follow.FollowersFragment;
import com.draralix.musicsense.social.follow.FollowingFragment;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.tabstrip.CustomTabChanger;
import com.draralix.musicsense.views.tabstrip.PagerSlidingTabStrip;
import com.draralix.musicsense.views.tabstrip.TabType;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

/**
 * The interfaces let other code read the shown id (getUserId), report tab counts (changeTabs) and
 * report scrolls of each page's list (the ScrollTabHolder methods).
 */
public class UserNewActivity extends CoreFragment implements
        QueueFragmentCallback, SocialUserViewHolder.ActivityCallback,
        AbstractFollowFragment.IdGetter, CustomTabChanger, ScrollTabHolder {
    /**
     * Argument key for the profile id; an empty id, "me", or the id stored in
     * UserProfilePreference all make loadProfile treat the page as the current user's.
     */
    public static final String ID_EXTRA = "UserActivity.ID";
    /**
     * Argument key for the navigation style: true shows a back arrow, false shows a menu button
     * that opens the drawer; initActionBar defaults to true when it is missing.
     */
    private static final String ARROW_DATA = "ARROW_DATA";
    /**
     * Also serves as the fragment transaction tag and the network request tag.
     */
    private static final String TAG = "UserActivity";
    CategoriesFragmentAdapter fragmentAdapter;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.social_avatar)
    ImageView avatar;
    @BindView(R.id.user_add_friends_helper)
    View mHelperView;
    @BindView(R.id.social_follow_button)
    ImageButton mFollowButton;
    @BindView(R.id.social_subtitle)
    FontedTextView subtitle;
    @BindView(R.id.social_title)
    FontedTextView title;
    @BindView(R.id.social_title_layout)
    LinearLayout mTitleLayout;
    @BindView(R.id.materialviewpager_pagerTitleStrip)
    PagerSlidingTabStrip pagerSlidingTabStrip;
    @BindView(R.id.header)
    View mHeader;
    @BindView(R.id.headerView)
    View mTopImage;
    /**
     * Added by getScrollYOfListView to the scroll offset once the list's first visible position is
     * 1 or more.
     */
    protected int mHeaderHeight;
    /**
     * Negative lower bound for the header translation in scrollHeader, set by initValues.
     */
    protected int mMinHeaderTranslation;
    protected int mNumFragments;
    @BindView(R.id.user_naw_drawer)
    ImageButton nawButton;
    @BindView(R.id.user_naw_click_helper_view)
    View mNawClick;
    /**
     * Set from the arguments in loadProfile; onResume replaces it with "me" for the current user.
     */
    private String id;
    /**
     * The field starts true. loadProfile() overwrites it in onCreateView, before any tab view
     * reads it.
     */
    private boolean isCurrentUser = true;
    /**
     * Crops avatar images to an oval before Picasso puts them into the view.
     */
    Transformation transformation = new RoundedTransformationBuilder()
            .oval(true)
            .build();
    /**
     * Bundle keys for the header image and header translations kept across recreation.
     */
    protected static final String IMAGE_TRANSLATION_Y = "image_translation_y";
    protected static final String HEADER_TRANSLATION_Y = "header_translation_y";
    protected int mMinHeaderHeight;
    /**
     * Pixel height of the theme's actionBarSize, or 0 if the attribute does not resolve;
     * scrollHeader never shrinks the header image to this height or below.
     */
    private int toolbarHeight = 0;
    /**
     * Header image height captured on the first scroll; each new height is measured from it.
     */
    public int firstHeight = 0;
    public int prevTranslation = 0;
    private UserProfile userProfile;
    boolean isShownChange = false;
    /**
     * Captured together on the first scroll: the title block shrinks from its full height to the
     * title's height, and the avatar from its layout height to half of that.
     */
    private int startHeightTitle = 0, endHeightTitle = 0;
    private int startImageHeight = 0, endImageHeight = 0;

    /**
     * Opens another user's page with a back arrow.
     */
    public static void start(Context context, String id) {
        start(context, id, true);
    }


    /**
     * The context must be a CoreActivity; a failed cast or transaction is caught and printed, so
     * the page does not open and the caller is not told.
     */
    public static void start(final Context context, String id, boolean isArrow) {
        try {
            final UserNewActivity userActivity = new UserNewActivity();
            Bundle bundle = new Bundle();
            bundle.putString(ID_EXTRA, id);
            bundle.putBoolean(ARROW_DATA, isArrow);
            userActivity.setArguments(bundle);
            FragmentTransaction transaction = ((CoreActivity) context)
                    .getSupportFragmentManager().beginTransaction();
            // Replacing the main content and adding the transaction to the back stack lets the
            // back button return to the previous page.
            transaction.replace(R.id.activity_core_main_content, userActivity,
                    TAG);
            transaction.addToBackStack(null);
            // Allowing state loss lets the commit run even after the activity saved its state, at
            // the cost of the change possibly being lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the current user's page from the drawer. No id argument is set, so loadProfile()
     * treats the page as the current user's. The replace runs a second after the drawer starts
     * closing. The returned handler can remove that pending callback.
     */
    public static Handler start(final Context context) {
        final UserNewActivity userActivity = new UserNewActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARROW_DATA, false);
        userActivity.setArguments(bundle);
        final CoreActivity coreAct = (CoreActivity) context;
        coreAct.mDrawer.closeDrawer(Gravity.LEFT);
        Handler mainHaner = new Handler(Looper.getMainLooper());
        mainHaner.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activity.isDestroyed exists only from API 17, so on API 16 and below the check
                // is skipped; the short-circuit keeps the call from running there.
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) || (!coreAct.isDestroyed())) {
                    FragmentTransaction transaction = coreAct
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left)
                            .replace(R.id.activity_core_main_content,
                                    userActivity, TAG);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        }, 1000);
        return mainHaner;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar height is resolved first so scrollHeader has its floor before any scroll
        // arrives.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        Log.d("ToolBarIsCool", "" + toolbarHeight);
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.activity_user_page, container, false);
        ButterKnife.bind(this, root);
        initActionBar(root);
        hideKeyboard(root);
        // Must follow ButterKnife.bind, since for the current user it sets listeners on bound
        // views, and precede initViewPager, since the tab views read isCurrentUser and the
        // favorites page takes id.
        isCurrentUser = loadProfile();

        initValues();
        // Restores the header translations saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mTopImage.setTranslationY(savedInstanceState.getFloat(IMAGE_TRANSLATION_Y));
            mHeader.setTranslationY(savedInstanceState.getFloat(HEADER_TRANSLATION_Y));
        }
        initViewPager();
        // A friend gets the un-follow icon and anyone else the follow icon; the current user's
        // button was already switched to edit by loadProfile.
        if (!isCurrentUser) {
            if (App.getSocialGenerator().isFriend(id))
                changeFollowButton(false);
            else
                changeFollowButton(true);
        }
        return root;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The views are checked for null because state may be saved before the view is bound.
        if (mTopImage != null) {
            outState.putFloat(IMAGE_TRANSLATION_Y, mTopImage.getTranslationY());
        }
        if (mHeader != null) {
            outState.putFloat(HEADER_TRANSLATION_Y, mHeader.getTranslationY());
        }
        super.onSaveInstanceState(outState);
    }

    protected Toolbar initActionBar(View view) {
        Bundle bundle = getArguments();
        boolean isArrow = true;
        if (bundle != null) {
            isArrow = bundle.getBoolean(ARROW_DATA, true);
        }
        // Both the button and the helper view get the same listener, so a tap on either goes back
        // or opens the drawer.
        if (isArrow) {
            nawButton.setImageResource(R.drawable.ic_action_navigation_arrow_back);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check keeps a tap that arrives after the fragment has detached from
                    // doing nothing harmful.
                    if (coreActivity != null)
                        coreActivity.onBackPressed();
                }
            };
            mNawClick.setOnClickListener(onClickListener);
            nawButton.setOnClickListener(onClickListener);
        } else {
            nawButton.setImageResource(R.drawable.ic_action_menu_btn);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coreActivity != null)
                        coreActivity.mDrawer.openDrawer(Gravity.LEFT);
                }
            };
            mNawClick.setOnClickListener(onClickListener);
            nawButton.setOnClickListener(onClickListener);
        }
        Toolbar toolbar = initBar(isArrow);

        TypedValue tv = new TypedValue();

        int actionBarHeight = 0;
        if (coreActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        Log.d("WowItsHeight", actionBarHeight+" ");
        return toolbar;
    }


    @OnClick(R.id.user_add_friends_helper)
    public void clickHelperButton(){
        follow();
    }

    /**
     * For the current user this method has no effect; the edit listener set by
     * changeButtonForCurrentUser also replaces the listener ButterKnife attached, because a view
     * keeps only one click listener.
     */
    @OnClick(R.id.social_follow_button)
    public void follow (){
        if (!isCurrentUser) {
            // doAction returns the value that picks the next icon; the posted event carries its
            // inverse.
            boolean isFollow = App.getSocialGenerator().doAction(id, userProfile);
            changeFollowButton(isFollow);
            AddToFriendsEvent event = new AddToFriendsEvent(true, userProfile, !isFollow);
            // Posting sticky keeps the latest event for subscribers that register later.
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * true shows the follow icon, false the un-follow icon.
     */
    private void changeFollowButton(boolean isFollow) {
        if (isFollow) {
            mFollowButton.setImageResource(R.drawable.follow_card_icon);
        } else {
            mFollowButton.setImageResource(R.drawable.un_follow_card_icon);
        }
    }

    private void changeButtonForCurrentUser() {
        mFollowButton.setImageResource(R.drawable.user_edit);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit profile opens only while the host's support action bar and title are
                // present; otherwise the tap is ignored.
                if (coreActivity.getSupportActionBar() != null && coreActivity.title != null)
                    EditProfileActivity.start(getActivity(), UserProfilePreference.toUserProfile().getName());
            }
        };
        mHelperView.setOnClickListener(onClickListener);
        mFollowButton.setOnClickListener(onClickListener);
    }

    /**
     * Returns whether the page is the current user's. It also sets id and, for other users,
     * starts the profile request.
     */
    public boolean loadProfile() {
        // This local shadows the field; onCreateView copies the result into the field.
        boolean isCurrentUser = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString(ID_EXTRA);
        }
        // Example: id null, "" or "me" gives the current user's page with no request; "42" that
        // differs from the stored id sends a request for "42" and returns false.
        if (!TextUtils.isEmpty(id) && !id.equals("me") && !id.equals(UserProfilePreference.id)) {
            sendProfileReq(id);
        } else {
            isCurrentUser = true;
            changeButtonForCurrentUser();
        }
        return isCurrentUser;
    }

    private void sendProfileReq(String id) {
        RequestUtil.MusicFeed.withTag(TAG).profile(id, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                final UserProfile userProfile = UserProfile.toProfile(responseEntity);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The callback may run off the main thread, and preparePage touches views, so it
                // is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        preparePage(userProfile);
                    }
                });
            }

            @Override
            public void error(String errorCode) {

            }
        });
    }

    private void preparePage(UserProfile userProfile) {
        // If the fragment has detached before the reply arrives, the profile is dropped and no
        // view is touched.
        if (coreActivity != null) {
            this.userProfile = userProfile;
            if (coreActivity.getApplicationContext() != null) {
                // With a picture URL the cover avatar is the placeholder and error image; without
                // one the cover avatar is loaded directly. Both paths resize to
                // image_average_scale, crop to an oval and never upscale.
                if (!TextUtils.isEmpty(userProfile.getPicture()) && !userProfile.getPicture().equals("")) {
                    Picasso.with(coreActivity.getApplicationContext())
                            .load(userProfile.getPicture()).placeholder(userProfile
                            .getCoverAvatar())
                            .error(userProfile.getCoverAvatar())
                            .resizeDimen(R.dimen.image_average_scale, R.dimen.image_average_scale)
                            .transform(transformation)
                            .onlyScaleDown()
                            .into(avatar);
                } else {
                    Picasso.with(coreActivity.getApplicationContext())
                            .load(userProfile.getCoverAvatar())
                            .resizeDimen(R.dimen.image_average_scale, R.dimen.image_average_scale)
                            .transform(transformation)
                            .onlyScaleDown()
                            .into(avatar);
                }
            }
            title.setText(userProfile.getName());
            if (!TextUtils.isEmpty(userProfile.getLocation())) {
                subtitle.setText(userProfile.getLocation());
            } else {
                // GONE also keeps scrollHeader from showing the subtitle, since it requires
                // non-empty text.
                subtitle.setVisibility(View.GONE);
            }
            // Tab 0 is favorites; its count comes from the profile.
            pagerSlidingTabStrip.changeNumberAtPosition(0, userProfile.getFavorites_count());
        }
    }

    public UserProfile getCurrentUserProfile() {
        return userProfile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current user's profile is reread from preferences on every resume, so edits made
        // elsewhere show on return.
        if (isCurrentUser) {
            id = "me";
            userProfile = UserProfilePreference.toUserProfile();
            preparePage(userProfile);
            // The favorites count is set by preparePage and then set again one second later.
            changeNumber(userProfile.getFavorites_count());
        }
    }

    /**
     * Updates the favorites tab count after a one second delay.
     *
     * @param number new favorites count
     */
    public void changeNumber(final int number) {
        // The Handler is bound to the calling thread's looper, so the call must come from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerSlidingTabStrip.changeNumberAtPosition(0, number);
            }
        }, 1000);
    }

    public void initViewPager() {
        // All three tabs stay alive because the offscreen limit of 2 covers the two pages beside
        // the current one.
        fragmentAdapter = new CategoriesFragmentAdapter(getChildFragmentManager(), 3);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOffscreenPageLimit(2);
        pagerSlidingTabStrip.setViewPager(viewPager);
        // The parallax listener receives the pager events through the tab strip and moves mHeader
        // and mTopImage when the page changes.
        pagerSlidingTabStrip.setOnPageChangeListener(getViewPagerChangeListener());
    }

    protected ParallaxViewPagerChangeListener getViewPagerChangeListener() {
        return new ParallaxViewPagerChangeListener(viewPager, fragmentAdapter, mHeader, mTopImage, pagerSlidingTabStrip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("WoowVoiceUser", "reqCode" + requestCode + " resultCode " + resultCode);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes back, yet the superclass result is still returned.
                coreActivity.onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGenerateRequest(MusicFeed mf) {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_USER_PAGE);
        // Opens the feed screen built from the chosen track's title, album, artist and genre,
        // after recording an analytics action.
        MainFeedActvity.startForResult(coreActivity, mf.title, mf.album, mf.artist, mf.genre, "TRACK");
    }


    @Override
    public String getUserId() {
        return id;
    }

    @Override
    public void changeTabs(Class aClass, int number) {
        // Maps the reporting fragment to its tab: favorites 0, following 1, followers 2; an
        // unknown class also falls to position 0.
        int numberOfView = 0;
        if (aClass == SocialFavoritesFragment.class) {
            Log.d("NumberInf", "number =  " + number);
        } else if (aClass == FollowersFragment.class) {
            if (isCurrentUser) {
                // Storing the current user's counts lets getCustomTabView show them immediately
                // the next time the tabs are built.
                UserProfilePreference.putFollowers(number);
            }
            numberOfView = 2;
        } else if (aClass == FollowingFragment.class) {
            if (isCurrentUser) {
                UserProfilePreference.putFollowing(number);
            }
            numberOfView = 1;
        }
        pagerSlidingTabStrip.changeNumberAtPosition(numberOfView, number);
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible child.
     */
    protected int getScrollYOfListView(AbsListView view) {
        View child = view.getChildAt(0);
        if (child == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = child.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        // Example: first visible position 3, child top -20, row height 100, header 300 gives 20 +
        // 300 + 300 = 620; at position 0 the header term is 0.
        return -top + firstVisiblePosition * child.getHeight() + headerHeight;
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the visible page drives the header, so scrolls of offscreen pages are ignored.
        if (viewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollYOfListView(view);
            scrollHeader(scrollY);
        }
    }

    @Override
    public void onScrollViewScroll(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition) {
        if (viewPager.getCurrentItem() == pagePosition) {
            scrollHeader(view.getScrollY());
        }
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView view, int dx, int dy, int scrollY, int pagePosition) {
        if (viewPager.getCurrentItem() == pagePosition) {
            scrollHeader(scrollY);
        }
    }


    protected void initValues() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Example: min header 200 px and tab 48 px give -152.
        mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
        mNumFragments = 3;
    }

    public void scrollHeader(int scrollY) {
        Log.d("FOnScrolledCheck", scrollY + " ");
        // Both captures repeat until they succeed: a view not yet laid out reports height 0, so
        // the next scroll tries again.
        if (firstHeight == 0) {
            firstHeight = mTopImage.getLayoutParams().height;
        }
        if (startHeightTitle == 0) {

            startHeightTitle = mTitleLayout.getHeight();
            endHeightTitle = title.getHeight();
            startImageHeight = avatar.getLayoutParams().height;
            endImageHeight = avatar.getLayoutParams().height / 2;
        }
        // The translation is clamped below at mMinHeaderTranslation; a negative scroll can make it
        // positive.
        float translationY = Math.max(-scrollY, mMinHeaderTranslation);
        int currentHeight = mTopImage.getLayoutParams().height;

        ViewGroup.LayoutParams params = mTopImage.getLayoutParams();
        Log.d("ToolBarIsCool", "currentHeight " + currentHeight);
        int newHeight = (firstHeight + (int) translationY);
        // A height exactly equal to the toolbar height skips the whole update; lower heights keep
        // the current height instead.
        if (newHeight != toolbarHeight) {
            if (newHeight <= toolbarHeight) {
                params.height = currentHeight;
            } else {
                params.height = newHeight;
            }
            float scaleFactor = -params.height / ((float) mMinHeaderTranslation);
            Log.d("ScaleSizeFactor", "scaleFactor " + scaleFactor + " paramsHeight " + params.height + " mMinHeaderTranslation " + mMinHeaderTranslation);
            // Example: firstHeight 400, toolbar 100, mMinHeaderTranslation -400, scroll 150 gives
            // height 250 and alpha (250 - 100) / 300 = 0.5; with avatar 120 to 60 and title 80 to
            // 40, the avatar becomes 90 and the title block 60.
            float alpha = (params.height - (float) toolbarHeight) / (-mMinHeaderTranslation - (float) toolbarHeight);
            // An alpha above 1, when the header is taller than -mMinHeaderTranslation, skips every
            // change, including the header image height.
            if (alpha <= 1) {
                Log.d("ScaleSizeFactor", alpha + "");
                Log.d("ToolBarIsCool", "currentHeight " + currentHeight);
                ViewGroup.LayoutParams paramsImage = avatar.getLayoutParams();
                int newHeightImage = endImageHeight + (int) ((startImageHeight - endImageHeight) * alpha);
                int currentHeightImage = avatar.getLayoutParams().height;
                // The avatar stays square and never drops to its end size; it keeps its current
                // size instead.
                if (newHeightImage <= endImageHeight) {
                    paramsImage.height = currentHeightImage;
                    paramsImage.width = currentHeightImage;
                } else {
                    paramsImage.height = newHeightImage;
                    paramsImage.width = newHeightImage;
                }
                Log.d("ToolBarNewH", endImageHeight + " " + currentHeight + " " + startImageHeight);
                ViewGroup.LayoutParams paramsTitle = mTitleLayout.getLayoutParams();
                int currentSizeTitle = endHeightTitle + (int) ((startHeightTitle - endHeightTitle) * alpha);
                paramsTitle.height = currentSizeTitle;
                mTitleLayout.setLayoutParams(paramsTitle);
                Log.d("ToolBarNewHTitle", startHeightTitle + " " + currentSizeTitle + " " + endHeightTitle);
                // Above 0.3 a hidden subtitle with text reappears; below 0.3 it turns INVISIBLE,
                // keeping its space; otherwise its alpha follows the collapse.
                if (alpha > 0.3 && !subtitle.isShown() && !TextUtils.isEmpty(subtitle.getText())) {
                    title.setTranslationY(0);
                    isShownChange = !isShownChange;
                    subtitle.setVisibility(View.VISIBLE);
                }
                if (alpha < 0.3 && subtitle.isShown()) {
                    isShownChange = !isShownChange;
                    subtitle.setVisibility(View.INVISIBLE);
                } else {
                    subtitle.setAlpha(alpha);
                }
                avatar.setLayoutParams(paramsImage);
                // The header image's new params take effect only here, inside the alpha check.
                mTopImage.setLayoutParams(params);
                prevTranslation = (int) translationY;
            }
        }
    }

    /**
     * A non-static inner class, so its pages and tabs read the fragment's id, isCurrentUser and
     * coreActivity as they are when each item is created.
     */
    public class CategoriesFragmentAdapter extends ParallaxFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        public CategoriesFragmentAdapter(FragmentManager fm, int numFragments) {
            super(fm, numFragments);
        }

        @Override
        public Fragment getItem(int position) {
            RecyclerViewFragment fragment;
            // Position modulo 3 picks the page; only the favorites page is given the id here.
            switch (position % 3) {
                case 0:
                    fragment = SocialFavoritesFragment.newInstance(id);
                    break;
                case 1:
                    fragment = FollowingFragment.newInstance();
                    break;
                case 2:
                    fragment = FollowersFragment.newInstance();
                    break;
                default:
                    fragment = SocialFavoritesFragment.newInstance(id);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position % 3) {
                case 0:
                    title = getResources().getString(R.string.social_favorites);
                    break;
                case 1:
                    title = getResources().getString(R.string.social_following);
                    break;
                case 2:
                    title = getResources().getString(R.string.social_followers);
                    break;
            }
            return title;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View view = null;
            // Each tab inflates the same layout, tagged with its label, a count text and a color;
            // counts show "-" until known. For the current user the following and followers counts
            // come from preferences, and 0 still shows "-". A position outside 0 to 2 returns
            // null.
            switch (position) {
                case 0:
                    view = coreActivity.getLayoutInflater().inflate(R.layout.pst_tab, null);
                    view.setTag(new TabType(TabType.TEXT, getResources().getString(R.string.social_favorites), "-", ContextCompat.getColor(App.get(), R.color.color_4a4a4a), 2));
                    break;
                case 1:
                    view = coreActivity.getLayoutInflater().inflate(R.layout.pst_tab, null);
                    String fText = "-";
                    if (isCurrentUser) {
                        int number = UserProfilePreference.getFollowing();
                        if (number != 0) fText = number + "";
                    }
                    view.setTag(new TabType(TabType.TEXT, getResources().getString(R.string.social_following), fText, ContextCompat.getColor(App.get(), R.color.color_4a4a4a), 2));
                    break;
                case 2:
                    view = coreActivity.getLayoutInflater().inflate(R.layout.pst_tab, null);
                    fText = "-";
                    if (isCurrentUser) {
                        int number = UserProfilePreference.getFollowers();
                        if (number != 0) fText = number + "";
                    }
                    view.setTag(new TabType(TabType.TEXT, getResources().getString(R.string.social_followers), fText, ContextCompat.getColor(App.get(), R.color.color_4a4a4a), 2));
                    break;
            }
            return view;
        }
    }
}
