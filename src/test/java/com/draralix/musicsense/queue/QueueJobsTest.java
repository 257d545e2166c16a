/*
 * Robolectric tests for the queue screen. Each test signs in with a fresh address, then builds a
 * feed by running the feed activity, and only then opens the hub. The hub opening stores the hub
 * and its queue list in the two fields, so every helper that reads rows, swipes or pulls must come
 * after openQueue. Rows are checked against the music feed table read through the content
 * provider. Server-side effects are checked with probe requests whose replies count ratings or
 * feedback.
 */
package com.draralix.musicsense.queue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.favorites.FavoritesJobsTest;
import com.draralix.musicsense.feed.AbstractFeed;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.FeedHistoryItem;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.queue.feedHistory.FeedHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import ru.draralix.playercore.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The queue screen, the first screen of the hub, over a feed made by the feed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {
    /**
     * Hub activity built by openQueue; null until a test calls it.
     */
    private CoreActivity core;
    /**
     * Queue list inside the queue fragment, set by openQueue; row, swipe and pullUp all read it.
     */
    private RecyclerView list;

    @Before
    public void signIn() {
        // nanoTime makes the address differ on each call, so no test reuses an account an earlier
        // one filled with feeds or ratings.
        TestSession.signIn("queue" + System.nanoTime() + "@example.com", "secret");
    }

    /** Runs the main looper with the clock moving (the feed screen animates) until the condition holds. */
    private static void await(Callable<Boolean> condition) {
        TestSession.await(50, condition);
    }

    /** A feed from an artist seed, made by the feed screen as the hub starts it. */
    private static String makeFeed(String artist) {
        // The seed is an artist name with type "ARTIST", given through the same extras the hub
        // would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFeedActvity.class)
                .putExtra(AbstractFeed.KEY_ARTIST, artist).putExtra(AbstractFeed.KEY_TYPE, "ARTIST");
        final MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, intent).setup().get();
        // The feed activity finishes itself once the feed is ready, so waiting on isFinishing is
        // the only sign of completion used here.
        await(feed::isFinishing);
        // Returns whatever feed ID the prefs hold after the build, so a later makeFeed call makes
        // its own feed the current one.
        return App.getPrefs().getFeedID();
    }

    private void openQueue(int rows) {
        core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // Assumes the hub shows the queue fragment on start; otherwise the lookup by tag returns
        // null and getView fails.
        QueueActivity queue = (QueueActivity) core.getSupportFragmentManager().findFragmentByTag(QueueActivity.TAG);
        list = (RecyclerView) queue.getView().findViewById(R.id.queue_recycler_view);
        // The count must match exactly, so a list that has already grown past rows never satisfies
        // the wait.
        awaitRows(rows);
    }

    private void awaitRows(final int rows) {
        await(() -> list.getAdapter().getItemCount() == rows);
    }

    private static List<MusicFeed> feedTable() {
        // No projection, selection or sort order, so rows come back in the provider's default
        // order; theQueueShowsTheFeed relies on this matching the adapter's first row.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Tables.MusicFeedColumns.CONTENT_URI, null, null, null, null);
        List<MusicFeed> songs = new ArrayList<>();
        while (c.moveToNext()) songs.add(MusicFeed.fromCursor(c));
        c.close();
        return songs;
    }

    private QueueViewHolder row(int position) {
        // Casts to the song row type, so callers must not use it on the rating row, which rateRow
        // casts separately.
        return (QueueViewHolder) TestSession.row(list, position);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at the start point, ten moves 20 ms apart at evenly spaced points,
        // and an up at 220 ms. For x0=100 and x1=950, move 5 lands at 525.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // One second of looper time lets swipe and refresh animations finish before the caller
        // checks rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Swipes the row across the list, right or left. */
    private MusicFeed swipe(int position, boolean right) {
        QueueViewHolder vh = row(position);
        // Vertical midpoint of the row; with top 200 and height 100 the drag runs along y=250.
        float y = vh.itemView.getTop() + vh.itemView.getHeight() / 2f, w = list.getWidth();
        // With width 1000, a right swipe drags from 100 to 950 and a left swipe from 900 to 50,
        // each covering most of the list.
        drag(list, right ? w * 0.1f : w * 0.9f, y, right ? w * 0.95f : w * 0.05f, y);
        // The holder is kept from before the drag, so this returns the song that was swiped even
        // if the row is removed.
        return vh.mf;
    }

    /** Pulls the list up from its end. */
    private void pullUp() {
        // Asks for the last row first, so the drag starts with the list at its end.
        row(list.getAdapter().getItemCount() - 1);
        View layout = (View) list.getParent();
        // Starts 5 px above the bottom of the list's parent and drags 300 px straight up.
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 5;
        drag(layout, x, y, x, y - 300);
    }

    /** Sends one more rating from outside the app: the reply counts this feed's ratings. */
    private static JsonObject probeRating(String feedId) {
        // The probe itself adds a rating of 1, so the counts in its reply include it.
        return TestSession.request(cb -> RequestUtil.MusicFeed.withTag("probe").sendRateFeedBack("", 1, feedId, "101020", cb));
    }

    @Test
    public void theQueueShowsTheFeed() {
        makeFeed("Lantern Hollow");
        openQueue(20);
        assertEquals(core.getString(R.string.title_activity_queue), core.title.getText().toString());
        QueueViewHolder first = row(0);
        // The first table row and the first list row must show the same title.
        assertEquals(feedTable().get(0).title, ((TextView) first.itemView.findViewById(R.id.song_item_title)).getText().toString());
        assertEquals("Lantern Hollow", ((TextView) first.itemView.findViewById(R.id.song_item_subtitle)).getText().toString());
    }

    @Test
    public void dislikeDropsARowAndPullingUpLoadsTheNextPageUpToTheEnd() {
        makeFeed("Lantern Hollow");
        openQueue(20);
        final MusicFeed disliked = swipe(0, false);
        awaitRows(19);
        // A left swipe must remove the song from the table, not only from the list.
        for (MusicFeed mf : feedTable()) assertFalse(mf.songID.equals(disliked.songID));

        // the next page starts after the 20 songs fetched, not after the 19 rows left
        pullUp();
        // 19 rows left plus a page of 12 gives 31, while the seed count below is 20 fetched plus
        // 12, which is 32.
        awaitRows(31);
        HashSet<String> ids = new HashSet<>();
        // HashSet.add returns false on a repeat, so this fails on any duplicated song.
        for (MusicFeed mf : feedTable()) assertTrue(ids.add(mf.songID));
        assertFalse(ids.contains(disliked.songID));
        assertEquals(32, App.getPrefs().getSeedCurrentCount());

        // the feed has 32 songs: past its end nothing more comes
        pullUp();
        // Two seconds with no new rows shows that the pull past the end fetched nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(31, feedTable().size());
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeRightLikesTheSongAndKeepsIt() {
        makeFeed("Lantern Hollow");
        openQueue(20);
        final MusicFeed liked = swipe(1, true);
        await(() -> {
            // A right swipe marks the song with listeningType 1 rather than removing it.
            for (MusicFeed mf : feedTable()) if (mf.songID.equals(liked.songID)) return mf.listeningType == 1;
            return false;
        });
        assertEquals(20, list.getAdapter().getItemCount());
        Cursor stored = core.getContentResolver().query(Tables.ListeningEventsColumns.CONTENT_URI, null, null, null, null);
        // A like stores no listening event.
        assertEquals(0, stored.getCount());
        stored.close();
    }

    /** The rate row: the 26th row, once the second page is in. */
    private QueueFeedViewHolder rateRow() {
        pullUp();
        // The cast below holds only if the row at index 25 is the rating row once 32 rows are in.
        awaitRows(32);
        return (QueueFeedViewHolder) row(25);
    }

    @Test
    public void theRateRowSendsTheChosenRating() throws Exception {
        String feedId = makeFeed("Lantern Hollow");
        openQueue(20);
        QueueFeedViewHolder rate = rateRow();
        ((RatingBar) rate.itemView.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue(rate.itemView.findViewById(R.id.ok_button).performClick());
        // Half a second lets the click's handler show the thanks text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, rate.itemView.findViewById(R.id.text_thanks).getVisibility());
        // A real pause, not looper time, giving the rating sent by the click time to reach the
        // server before the probe.
        Thread.sleep(1000);
        JsonObject r = probeRating(feedId);
        // The chosen 4 plus the probe's 1 gives two ratings averaging 2.5.
        assertEquals(2, r.get("ratings_count").getAsInt());
        assertEquals(2.5, r.get("average").getAsDouble(), 0.001);
    }

    private void writeFeedback(QueueFeedViewHolder rate, String text) throws Exception {
        assertTrue(rate.itemView.findViewById(R.id.feedback_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The feedback button's dialog is the most recent one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) TestSession.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // A real pause so the feedback request finishes before the caller probes.
        Thread.sleep(1000);
    }

    @Test
    public void writtenFeedbackGoesAsFeedbackOrWithTheRating() throws Exception {
        final String feedId = makeFeed("Lantern Hollow");
        openQueue(20);
        QueueFeedViewHolder rate = rateRow();
        Consumer<ConnectionCallback<JsonObject>> probe =
                cb -> RequestUtil.MusicFeed.withTag("probe").sendFeedBack("probe", null, null, feedId, "101020", cb);
        // The probe is itself a feedback, so each call raises "result" by one.
        int before = TestSession.request(probe).get("result").getAsInt();
        writeFeedback(rate, "more like this");
        // Plus two: one for the written text and one for this second probe. For example, 5 before
        // becomes 7.
        assertEquals(before + 2, TestSession.request(probe).get("result").getAsInt());

        // with a rating chosen the text goes with it
        ((RatingBar) rate.itemView.findViewById(R.id.ratingBar)).setRating(5);
        writeFeedback(rate, "great");
        // With a rating chosen, the text goes out as a rating of 5. Alongside the probe's 1, that
        // gives a count of 2 and an average of 3.0, so the earlier text-only feedback added no
        // rating.
        JsonObject r = probeRating(feedId);
        assertEquals(2, r.get("ratings_count").getAsInt());
        assertEquals(3.0, r.get("average").getAsDouble(), 0.001);
    }

    @Test
    public void historySwitchesToAnEarlierFeed() {
        final String old = makeFeed("Lantern Hollow");
        // The second feed becomes the current one, leaving the first only in history.
        makeFeed("DJ Overcast");
        openQueue(20);
        // the title opens the history once the history sync has run; a row stored without a date shows too
        await(UserProfilePreference::isHistorySync);
        JsonObject dateless = new JsonObject();
        dateless.addProperty("id", "f-dateless");
        dateless.addProperty("query", "Dateless");
        // The row has only an id and a query, so the history must list entries that have no date.
        core.getContentResolver().insert(Tables.FeedHistoryColumns.CONTENT_URI, FeedHistoryItem.fromJson(dateless).toContentValues());
        assertTrue(core.toolbarTitleView.performClick());
        final View content = core.findViewById(R.id.activity_core_main_content);
        await(() -> find(content, "Lantern Hollow") != null && find(content, "Dateless") != null);
        View row = find(content, "Lantern Hollow");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Clicks the row's RecyclerView child, not the inner text, so the row's own click handler
        // runs.
        assertTrue(row.performClick());

        // The history must close, the prefs must switch to the old feed, and the list must refill
        // to 20 before checks run.
        await(() -> core.getSupportFragmentManager().findFragmentByTag(FeedHistoryFragment.TAG) == null
                && old.equals(App.getPrefs().getFeedID()) && list.getAdapter().getItemCount() == 20);
        // The table is replaced by the old feed's songs, not merged with the newer feed.
        for (MusicFeed mf : feedTable()) assertEquals(old, mf.feedID);
        assertEquals("Lantern Hollow", ((TextView) row(0).itemView.findViewById(R.id.song_item_subtitle)).getText().toString());
    }

    private static View find(View root, String text) {
        // Matches only history query views with exactly this text; the cast assumes those views
        // are TextViews.
        return TestSession.find(root, v -> v.getId() == R.id.history_query && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void aRowTapPlaysTheSongAndASecondTapPauses() {
        makeFeed("Lantern Hollow");
        // Started before the hub opens, so the hub can hand the queue to the player on start.
        ServiceController<PlayerService> service = TestSession.startPlayer();
        try {
            openQueue(20);
            final PlayerController player = App.getPlayerController();
            // the hub hands the queue to the player when it starts
            await(() -> player.getSelectedItem() != null);
            // The song is read before the tap, for comparison once playback starts.
            final MusicFeed song = row(2).mf;
            assertTrue(row(2).swipeableView.performClick());
            await(() -> player.getSelectedItem() != null && player.getSelectedItem().songID.equals(song.songID) && player.isPlaying());
            assertEquals(PlayerController.PLAYING_FROM_QUEUE, PlayerController.getPlayingFromStatus());

            assertTrue(row(2).swipeableView.performClick());
            // Checked without waiting, so the pause must take effect within the click.
            assertFalse(player.isPlaying());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aRowTapClosesAnOpenMenuForGoodAndAFailedHistoryFetchGivesTheQueueBack() throws Exception {
        makeFeed("Lantern Hollow");
        openQueue(20);
        // a row tap closes the menu another row had open; that row's "more" then opens it again
        row(0).imbMore.performClick();
        // A tap on another row closes the menu row 0 opened.
        row(1).swipeableView.performClick();
        row(0).imbMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A visible cover shows that row 0's menu opened again after the close.
        assertEquals(View.VISIBLE, row(0).vCover.getVisibility());

        // the session has ended: the chosen feed's fetch fails, and the queue follows its table again
        await(UserProfilePreference::isHistorySync);
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        // Cookies are gone, so fetching the chosen feed fails on the server side.
        assertTrue(historyRow("Lantern Hollow").performClick());
        FavoritesJobsTest.awaitRequests();
        shadowOf(Looper.getMainLooper()).idle();
        // Loader 1 present means the queue is back on its table after the failed fetch.
        assertTrue(core.getSupportLoaderManager().getLoader(1) != null);
        // the title closes the history; opened again, a fetch that fails after Back has closed it is quiet
        assertTrue(core.toolbarTitleView.performClick());
        // 400 ms lets the history's close finish before the next title click opens it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(historyRow("Lantern Hollow").performClick());
        // Back closes the history while the fetch is still out; the test passes if its later
        // failure throws nothing.
        core.onBackPressed();
        assertEquals(null, core.getSupportFragmentManager().findFragmentByTag(FeedHistoryFragment.TAG));
        // Waits for the failing request to end inside the test, so its callback runs while the
        // activity is still here.
        FavoritesJobsTest.awaitRequests();
    }

    @Test
    public void leavingTheQueueWhileTheHistoryClosesIsQuiet() {
        makeFeed("Lantern Hollow");
        openQueue(20);
        await(UserProfilePreference::isHistorySync);
        assertTrue(core.toolbarTitleView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // the title closes the history, and the drawer leaves the queue before it is gone
        assertTrue(core.toolbarTitleView.performClick());
        FavoritesJobsTest.clickDrawerRow(core, 2);
        // Passes if the pending close finishes without throwing once the queue is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the history from the title; the row of the feed, once it shows. */
    private View historyRow(String text) {
        // Each call clicks the title, so it reopens the history only when the history is closed.
        assertTrue(core.toolbarTitleView.performClick());
        final View content = core.findViewById(R.id.activity_core_main_content);
        await(() -> find(content, text) != null);
        View row = find(content, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Returns the list's direct child, climbing from the matched text view, so a click reaches
        // the row's handler.
        return row;
    }
}
