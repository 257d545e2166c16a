package com.draralix.musicsense.feed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.views.feed.FeedArc;
import com.draralix.musicsense.views.generateFile.CirclePageIndicator;
import com.draralix.musicsense.views.withfont.FontedTextView;

/**
 * The feed generation screen. While the server builds the feed, the arc fills in five steps of a
 * second, the pager walks through the step pictures and the percent climbs to 95; the fetched feed
 * takes it to 100. An error shows a "try again" page, which starts over.
 */
public class MainFeedActvity extends AbstractFeed {

  public static final int REQUEST_GENERATE = 4540;

  FontedTextView feedItemPercent;
  CirclePageIndicator feedPagerIndicator;
  FontedTextView feedCancelButton;
  ViewPager feedImageViewPager;
  RelativeLayout feedRootView;
  FontedTextView titleTextView;
  View view;
  FontedTextView mTitleFirst;
  FontedTextView mTitleSecond;
  ImageView mSongItemButton;
  FontedTextView mSongItemTitle;
  FontedTextView mSongItemSubtitle;
  RelativeLayout mMainFirstLayout;
  View mAnalyzingText;
  LinearLayout mSuccesLayout;
  FontedTextView feedCoolTitle;
  FontedTextView feedCreatedTitle;

  private FeedArc feedArc;
  private ViewSwitcher textSwitcher;
  private FeedPagerAdapter pagerAdapter;
  private boolean isError = false;

  /**
   * The result comes back to the activity: RESULT_OK once the feed is fetched.
   */
  public static void startForResult(Activity activity, String title, String album, String artist, String genre, String type) {
    Intent intent = new Intent(activity, MainFeedActvity.class);
    intent.putExtra(KEY_TITLE, title);
    intent.putExtra(KEY_ALBUM, album);
    intent.putExtra(KEY_ARTIST, artist);
    intent.putExtra(KEY_GENRE, genre);
    intent.putExtra(KEY_TYPE, type);
    activity.startActivityForResult(intent, REQUEST_GENERATE);
  }

  /**
   * Without seed extras the server picks a random wave.
   */
  public static void startDefault(CoreActivity activity) {
    activity.startActivityForResult(new Intent(activity, MainFeedActvity.class), REQUEST_GENERATE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_feed);
    ButterKnife.bind(this);
    feedArc = (FeedArc) findViewById(R.id.feed_arc);
    textSwitcher = (ViewSwitcher) findViewById(R.id.feed_text_switcher);
    // No feed was ever made: the first run, which ends on the result screen.
    isFirstGen = TextUtils.isEmpty(App.getPrefs().getFeedID());
    prepareDataFromIntent();
    initUI();
    titleTextView.setText(titleGen);
    if ("TRACK".equals(type)) {
      view.setVisibility(View.VISIBLE);
      mSongItemTitle.setText(title);
      mSongItemSubtitle.setText(artist);
    }

    feedArc.setFeedArcListener(new FeedArc.FeedArcListener() {
      @Override
      public void animationEnded(int progress) {
      }

      @Override
      public void animationStarted(int progress) {
      }

      @Override
      public void showNextItem(int currentProgress) {
        if (isError) {
          return;
        }
        feedItemPercent.setText(currentProgress * 95 / 360 + "%");
        // The last page is kept for the end.
        int next = feedImageViewPager.getCurrentItem() + 1;
        if (next < pagerAdapter.getCount() - 1) {
          feedImageViewPager.setCurrentItem(next);
        }
        if (!textQueue.isEmpty()) {
          ((TextView) textSwitcher.getNextView()).setText(getString(textQueue.poll()));
          textSwitcher.showNext();
        }
        if (currentProgress >= 360) {
          reachEnd();
        }
      }
    });
    feedImageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        paintPage(position);
      }
    });
    startPager();
  }

  /**
   * Colours the screen and the status bar after the page; the try-again page keeps the error
   * colour that generateError set.
   */
  private void paintPage(int position) {
    if (position < pagerAdapter.colors.length) {
      feedRootView.setBackgroundColor(pagerAdapter.colors[position]);
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(pagerAdapter.colorsStatus[position]);
      }
    }
  }

  /**
   * Starts, or after an error starts over, the pictures, the arc and the request.
   */
  @Override
  public void startPager() {
    isError = false;
    isCalled = false;
    mIsFinished.set(false);
    mSuccessResponse.set(false);
    pagerAdapter = new FeedPagerAdapter(this, this, UserProfilePreference.isFromFacebook(), isFirstGen);
    feedImageViewPager.setAdapter(pagerAdapter);
    feedPagerIndicator.setViewPager(feedImageViewPager);
    paintPage(0);
    feedItemPercent.setText("0%");
    feedArc.startAnimation();
    startGenerating();
  }

  @Override
  public void generateError() {
    isError = true;
    pagerAdapter.changeToError(feedImageViewPager);
    paintPage(pagerAdapter.getLastPage() - 1);
    feedImageViewPager.setCurrentItem(pagerAdapter.getLastPage());
  }

  /**
   * The fetch may end on any thread.
   */
  @Override
  public void startLastAnimation() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        feedImageViewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        mAnalyzingText.setVisibility(View.GONE);
        mSuccesLayout.setVisibility(View.VISIBLE);
        feedCancelButton.setVisibility(View.INVISIBLE);
      }
    });
  }

  /**
   * Runs the percent through the given values, e.g. 95 to 100.
   */
  @Override
  public void animate(int... p) {
    ValueAnimator animator = ValueAnimator.ofInt(p);
    animator.setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        feedItemPercent.setText(animation.getAnimatedValue() + "%");
      }
    });
    animator.start();
  }

  @Override
  public void changeAlphaAnim() {
    feedRootView.animate().alpha(0f).setDuration(DURATION_ALPHA_ANIMATION);
  }

  @Override
  public FeedArc getArc() {
    return feedArc;
  }

  @Override
  public ViewSwitcher getTextSwitcher() {
    return textSwitcher;
  }
}
