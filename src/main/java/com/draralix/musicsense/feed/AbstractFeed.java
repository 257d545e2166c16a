/*
 * Base activity for feed generation screens. prepareDataFromIntent reads a seed (title, album,
 * artist, genre, mode, optional song) from the intent. If none of the seed keys are present, it
 * marks a random wave request instead. generateNewFeed sends either a generate or a catchWave
 * request. On success it stores the feed id and seed, empties the MusicFeed table and asks the
 * feed generator for more feed; progress returns through the notifier callbacks. The screen moves
 * on only after both onDoneFetchingFeed and the subclass's reachEnd have happened, in either
 * order. Cancel and back presses coordinate with the network callback through mWantCancel and
 * mSuccessResponse.
 */
package com.draralix.musicsense.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.JsonObject;
import com.draralix.musicsense.AnalyticsActivity;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicContext;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.services.FeedGenerator;
import com.draralix.musicsense.views.feed.FeedArc;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractFeed extends AnalyticsActivity implements FeedGenerator.OnFeedGenerationProgressNotifier {
  protected static final String TAG = AbstractFeed.class.getSimpleName();
  protected static final int DURATION_ALPHA_ANIMATION = 500;
  public static final String KEY_TITLE = "title";
  public static final String KEY_SONG = "song";
  public static final String KEY_ALBUM = "album";
  public static final String KEY_ARTIST = "artist";
  public static final String KEY_TYPE = "mode";
  public static final String KEY_GENRE = "genre";
  public static final String KEY_PLAYER_ACTIVITY_NEXT = "player_next";

  /**
   * Consumed in order by showNextText; after four calls the queue is empty and further calls do
   * nothing.
   */
  protected Queue<Integer> textQueue = new LinkedList<>(Arrays.asList(
          R.string.feed_research1,
          R.string.feed_research2,
          R.string.feed_research3,
          R.string.feed_research4
  ));
  boolean isFirstGen = false;

  //intent
  protected String title = "", album = "", artist = "", type = "DEFAULT", genre = "";
  /**
   * True only when the intent carries KEY_PLAYER_ACTIVITY_NEXT set to true. In that case
   * startGenerating ignores the intent's seed, and the final runnable opens the next screen
   * instead of finishing with a result.
   */
  protected boolean playerActivityNext = false;
  /**
   * Set when the intent has none of the five seed keys; generateNewFeed then calls catchWave
   * instead of generate.
   */
  protected boolean catchRandomWave = false;

  protected String titleGen = "";
  protected MusicFeed songForGenerate = null;
  public abstract FeedArc getArc();
  public abstract ViewSwitcher getTextSwitcher();
  protected AtomicBoolean mIsFinished = new AtomicBoolean(false);
  protected AtomicBoolean mIsStarted = new AtomicBoolean(false);
  protected boolean wasShown = true;

  public abstract void animate(int... p);
  public abstract void startLastAnimation();
  public abstract void changeAlphaAnim();
  public abstract void startPager();

  protected void startGenerating() {
    // Example: an empty collection artist sends an all-empty seed in DEFAULT mode, while a
    // collection artist "X" sends ARTIST mode with only the artist filled in.
    if (playerActivityNext){
      Log.e(TAG, "start generating");
      String artist = App.getPrefs().getCollectionArtist();
      if (artist.equals("")) {
        generateNewFeed("", "", "", "", "DEFAULT");
      } else {
        generateNewFeed(artist, "", "", "", "ARTIST");
      }
    } else {
      generateNewFeed(artist, album, title, genre, type);
    }
  }

  protected void initTextSwitcher() {
    AnimationUtils.loadAnimation(this, R.anim.slide_out);
    AnimationUtils.loadAnimation(this, R.anim.slide_in);
    View firstFeedView = getLayoutInflater().inflate(R.layout.feed_view_switcher_item, null);
    TextView text = (TextView) firstFeedView.findViewById(R.id.feed_view_switcher_text);
    text.setText("");
  }

  protected void showNextText() {
    if (!textQueue.isEmpty()) {
      TextView text = (TextView) getLayoutInflater().inflate(R.layout.feed_view_switcher_item, null).findViewById(R.id.feed_view_switcher_text);
      text.setText(getResources().getString(textQueue.poll()));
    }
  }

  protected void prepareDataFromIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      Serializable serializable = intent.getSerializableExtra(KEY_SONG);
      // The song is read whether or not seed keys exist; an extra of another type is ignored.
      if (serializable != null && serializable instanceof MusicFeed) {
        songForGenerate = (MusicFeed)serializable;
      }
      // Only these five keys decide. An intent carrying just KEY_PLAYER_ACTIVITY_NEXT counts as a
      // random wave, and playerActivityNext is then never read.
      if (!intent.hasExtra(KEY_TITLE)
              && !intent.hasExtra(KEY_ALBUM)
              && !intent.hasExtra(KEY_GENRE)
              && !intent.hasExtra(KEY_TYPE)
              && !intent.hasExtra(KEY_ARTIST)){
        catchRandomWave = true;
      } else {
        catchRandomWave = false;
        // getStringExtra returns null for absent keys, so an intent carrying only KEY_ARTIST
        // leaves title, genre and album null.
        title = intent.getStringExtra(KEY_TITLE);
        genre = intent.getStringExtra(KEY_GENRE);
        album = intent.getStringExtra(KEY_ALBUM);
        // getExtras is non-null here because at least one of the checked extras exists.
        type = intent.getExtras().getString(KEY_TYPE, type);
        artist = intent.getStringExtra(KEY_ARTIST);
        if (intent.hasExtra(KEY_PLAYER_ACTIVITY_NEXT)) {
          if (intent.getBooleanExtra(KEY_PLAYER_ACTIVITY_NEXT, false)) {
            playerActivityNext = true;
          }
        }
      }
    } else {
      finish();
    }
  }

  protected void initUI() {
    // An intent with other keys but no KEY_TYPE keeps the DEFAULT type.
    switch (type) {
      // Example: artist "A" and title "B" give "A - B".
      case "TRACK":
        titleGen = artist+" - "+title;
        break;
      case "ARTIST":
        titleGen = artist;
        break;
      case "ALBUM":
        titleGen = album;
        break;
      case "GENRE":
        titleGen = genre;
        break;
      default:
        break;
    }
    if (catchRandomWave){

    } else {

    }
  }

  /**
   * The parameters shadow the fields; the callback captures the parameter values, so the seed
   * saved on success is the one actually sent.
   */
  protected void generateNewFeed(final String artist, final String album, final String title, String genre, String type) {
    final MusicContext musicContext = MusicContext.getCurrent();
    Log.d(TAG, "generate new feed, artist = " + artist + ", album = " + album + ", title = " + title + ", genre = " + genre );
    ConnectionCallback<JsonObject> callback = new ConnectionCallback<JsonObject>() {
      @Override
      public void success(JsonObject responseEntity) {
        // Set before taking the lock, so a cancel that gets the lock afterwards sees it and does
        // not request cancellation.
        mSuccessResponse.set(true);
        // The same lock as cancel: either cancel sets mWantCancel first and this response finishes
        // with RESULT_CANCELED, or the response wins and the cancel is ignored.
        synchronized (mWantCancel) {
          if (!mWantCancel.get()) {
            App.getAnalyticsDelegate().sendAnalyticEvent("feed_generation_success", null);
            final String feedID = responseEntity.get("result").getAsString();
            Log.d(TAG, "success, id = " + feedID);
            App.getPrefs().setFeedID(feedID);
            if (!playerActivityNext) {
              App.getPrefs().setSeed(artist, album, title);
            }
            // Old feed rows are removed before the new feed is fetched.
            int deletedRows = getContentResolver().delete(Tables.MusicFeedColumns.CONTENT_URI, null, null);
            Log.d(TAG, "delete "+deletedRows+" rows from table");
            App.getFeedGenerator().getMoreFeed(AbstractFeed.this, App.getPrefs().getFeedID(), 20, 0, AbstractFeed.this, false, songForGenerate);
          } else {
            AbstractFeed.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setResult(Activity.RESULT_CANCELED);
                finish();
              }
            });
          }
        }
      }
      @Override
      public void error(String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", errorCode);
        App.getAnalyticsDelegate().sendAnalyticEvent("feed_generation_error", bundle);
        Log.d(TAG, "failure, "+errorCode);
        // Marks the screen finished so a back press now leaves normally instead of cancelling;
        // generateError runs one second later on the main looper.
        mIsFinished.set(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            generateError();
          }
        }, 1000);
      }
    };
    if (!catchRandomWave){
      RequestUtil.MusicFeed.withTag(TAG).generate(artist, album, title, genre, type, musicContext.toString(), callback);
    } else {
      RequestUtil.MusicFeed.withTag(TAG).catchWave(musicContext.toString(), callback);
    }
  }
  public abstract void generateError();
  protected AtomicBoolean mSuccessResponse = new AtomicBoolean(false);
  protected AtomicBoolean mWantCancel = new AtomicBoolean(false);
  /**
   * If a success response has already arrived, only the analytics event is sent and the screen
   * stays. Otherwise the cancel flag is set and the activity finishes one second later.
   */
  public void cancel() {
    synchronized (mWantCancel) {
      App.getAnalyticsDelegate().sendAnalyticEvent("feed_generation_canceled", null);
      if (!mSuccessResponse.get()) {
        mWantCancel.set(true);
        // new Handler() uses the calling thread's looper, so cancel must be called from a thread
        // with a looper, such as the main thread via onBackPressed.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        }, 1000);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // While generation is still running, back cancels instead of leaving.
    if (mIsFinished.get()) {
      super.onBackPressed();
    } else {
      cancel();
    }
  }

  @Override
  public void onStartFetchingFeed() {
    Log.d(TAG, "onStartFetchingFeed");
    Log.e(TAG, "start fetching feed");
  }
  Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posted by nextAction 300 ms after the final progress animation.
   */
  Runnable runnable = new Runnable() {
    @Override
    public void run() {
      // Three outcomes: a player-next first generation fades out, then shows FeedResultFragment
      // after 500 ms; a later player-next generation starts CoreActivity; any other case finishes
      // with RESULT_OK.
      if (playerActivityNext && !isActivityDestroyed) {
        if (isFirstGen) {
          changeAlphaAnim();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Checked again because the activity may be destroyed during the 500 ms delay.
              if (!isActivityDestroyed) {
                FeedResultFragment.showFragment(AbstractFeed.this);
              }
            }
          }, AbstractFeed.DURATION_ALPHA_ANIMATION);
        } else {
          CoreActivity.start(AbstractFeed.this);
        }
      } else {
        Log.d(AbstractFeed.TAG, "setResult & finish");
        setResult(Activity.RESULT_OK);
        finish();
      }
    }
  };


  @Override
  public void onDoneFetchingFeed() {
    Log.d(TAG, "onDoneFetchingFeed");
    Log.e(TAG, "got all the feed");
    mIsFinished.set(true);
    startLastAnimation();
    Log.d("HandlerStart", "doneFetching");
    // If the subclass has not yet called reachEnd, nextAction waits for that call.
    if (isReachEnd) {
      nextAction();
    }
  }
  /**
   * Guards nextAction so its body runs once, though both onDoneFetchingFeed and reachEnd can call
   * it.
   */
  volatile boolean isCalled = false;

  private void nextAction() {
      if (!isCalled) {
        isCalled = true;
          Log.d("HandlerStart", "nextAction");
          runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  animate(95, 100);
                  Log.d("HandlerStart", "HandlerFirstTime");
                  // Any pending post of the runnable is dropped before re-posting, so it runs once
                  // after the delay.
                  handler.removeCallbacks(runnable);
                  handler.postDelayed(runnable, 300);
              }
          });
      }
  }

  @Override
  public void onErrorFetchingFeed(final String error) {
    Log.d(TAG, "onErrorFetchingFeed");
    // Marks the screen finished, so a later back press leaves normally instead of cancelling.
    mIsFinished.set(true);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(AbstractFeed.this, "error "+error, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });
  }

  /**
   * Set in onDestroy and cleared in onResume; the delayed runnables check it so they do not act on
   * a destroyed activity.
   */
  boolean isActivityDestroyed = false;
  @Override
  public void onResume() {
    super.onResume();
    isActivityDestroyed = false;
  }

  private boolean isReachEnd = false;


  /**
   * The second of the two conditions; whichever of reachEnd and onDoneFetchingFeed comes last
   * triggers nextAction.
   */
  protected void reachEnd() {
    isReachEnd = true;
    if (mIsFinished.get()) {
      nextAction();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    isActivityDestroyed = true;
  }
}
