/*
 * Drives the feed-generation screen, MainFeedActvity, through Robolectric from several entry
 * points: a search result, the favourites suggestions, the first run after sign-in and a bare
 * seed, plus the cancel and retry-after-error paths. In most tests a click in the hub starts the
 * screen for a result. runFeed then builds that activity from the same intent and waits on the
 * clock-driven main looper until it finishes. Results are checked through the result code, the app
 * preferences and the MusicFeedColumns table, where feedRows counts rows and requires every row to
 * carry the expected feed id. A last test drives WedgeFeedArc's listener on a canvas of its own.
 */
package com.draralix.musicsense.feed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.views.feed.WedgeFeedArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.CookieManager;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Making a feed in MainFeedActvity, from where the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * The address changes with System.nanoTime(), so test instances in one run do not share an
     * address.
     */
    private final String email = "feed" + System.nanoTime() + "@example.com";

    /** Runs the main looper with the clock moving (the arc animates) until the condition holds. */
    private static void await(Callable<Boolean> condition) {
        TestSession.await(50, condition);
    }

    /** The view with this id and text under root, or null. */
    private static View find(View root, int id, String text) {
        // With text null only the id is compared and the view is never cast; with text given, the
        // matching view must be a TextView or the cast throws.
        return TestSession.find(root, v -> v.getId() == id && (text == null || text.equals(((TextView) v).getText().toString())));
    }

    /** Follows a startActivityForResult into the feed screen and runs it to its end. */
    private static MainFeedActvity runFeed(ShadowActivity.IntentForResult started) {
        // Fails if the click started nothing, then checks that the screen was launched with
        // REQUEST_GENERATE.
        assertNotNull(started);
        assertEquals(MainFeedActvity.REQUEST_GENERATE, started.requestCode);
        // setup() takes the activity through create, start, resume and visible, so generation
        // begins here; the wait below returns once the screen calls finish.
        final MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, started.intent).setup().get();
        await(() -> feed.isFinishing());
        return feed;
    }

    private static int feedRows(String feedId) {
        // All rows are read with no selection, so the count is the whole table.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Tables.MusicFeedColumns.CONTENT_URI, null, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            // A row of any other feed fails here, so a count of 20 also proves that no earlier
            // feed's rows remain; with feedId null, only an empty table or null ids pass.
            assertEquals(feedId, c.getString(c.getColumnIndex("feed_id")));
            n++;
        }
        c.close();
        return n;
    }

    @Test
    public void searchSuggestionGeneratesASeededFeed() {
        final CoreActivity core = TestSession.signedInCore(email, "secret");
        clickDrawerRow(core, 6);
        ((EditText) core.findViewById(R.id.search_music_et)).setText("Lantern Hollow");
        final View content = core.findViewById(R.id.activity_core_main_content);
        await(() -> find(content, R.id.search_item_name, "Lantern Hollow") != null);
        // The match is the name TextView inside the result; the loop below climbs to the direct
        // child of the RecyclerView, the row view whose click must be handled.
        View row = find(content, R.id.search_item_name, "Lantern Hollow");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());

        // The row's click starts the feed screen for a result, and the seed type travels as the
        // KEY_TYPE extra.
        ShadowActivity.IntentForResult started = shadowOf(core).getNextStartedActivityForResult();
        assertEquals("ARTIST", started.intent.getStringExtra(AbstractFeed.KEY_TYPE));
        MainFeedActvity feed = runFeed(started);
        // The generated feed shows the seed artist as its title, and generation leaves that seed
        // in the preferences and in the first stored row.
        assertEquals("Lantern Hollow", ((TextView) feed.findViewById(R.id.feed_item_title)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertEquals(20, feedRows(App.getPrefs().getFeedID()));
        assertEquals("Lantern Hollow", App.getPrefs().getSeedArtist());
        Cursor c = core.getContentResolver().query(Tables.MusicFeedColumns.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        assertEquals("Lantern Hollow", c.getString(c.getColumnIndex("artist")));
        c.close();

        // the hub takes the result and plays the new feed
        CoreActivity.isNewFeed = false;
        // isNewFeed is cleared just before, so it can only become true by the hub handling this
        // RESULT_OK for the started request.
        shadowOf(core).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(CoreActivity.isNewFeed);
    }

    @Test
    public void generateRowOfTheFavouritesSuggestionsCatchesARandomWave() {
        final CoreActivity core = TestSession.signedInCore(email, "secret");
        // Drawer row 2 shows the user's own favourites; the toolbar title opens their suggestions,
        // and the suggest_text row starts generation.
        clickDrawerRow(core, 2);
        core.toolbarTitleView.performClick();
        final View content = core.findViewById(R.id.activity_core_main_content);
        await(() -> find(content, R.id.suggest_text, null) != null);
        find(content, R.id.suggest_text, null).performClick();

        ShadowActivity.IntentForResult started = shadowOf(core).getNextStartedActivityForResult();
        // The intent has no extras at all, so the screen runs without a type or seed and must
        // still store a full feed of 20 rows.
        assertTrue(started.intent.getExtras() == null || started.intent.getExtras().isEmpty());
        MainFeedActvity feed = runFeed(started);
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertEquals(20, feedRows(App.getPrefs().getFeedID()));
    }

    @Test
    public void firstRunFeedShowsTheResultAndStartListeningOpensTheHub() {
        TestSession.signIn(email, "secret");
        // as AuthActivity starts it after sign-in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFeedActvity.class)
                .putExtra(AbstractFeed.KEY_TYPE, "DEFAULT").putExtra(AbstractFeed.KEY_PLAYER_ACTIVITY_NEXT, true);
        // Built directly as the sign-in flow would start it, with KEY_PLAYER_ACTIVITY_NEXT set, so
        // the screen shows a start-listening button once the feed is stored.
        final MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, intent).setup().get();
        await(() -> feed.findViewById(R.id.generate_start_listening) != null);
        assertEquals(20, feedRows(App.getPrefs().getFeedID()));
        assertTrue(feed.findViewById(R.id.generate_start_listening).performClick());
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the hub starts as a new task with the back stack
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // once a feed exists, the same flow goes straight to the hub
        final MainFeedActvity again = Robolectric.buildActivity(MainFeedActvity.class, intent).setup().get();
        // The same intent again: with a feed already stored, the screen starts the hub on its own
        // and never adds a fragment to generate_result_frame.
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CoreActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, again.getSupportFragmentManager().findFragmentById(R.id.generate_result_frame));
    }

    @Test
    public void cancelClosesTheScreenWithoutLoadingTheFeed() {
        TestSession.signIn(email, "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFeedActvity.class)
                .putExtra(AbstractFeed.KEY_ARTIST, "Lantern Hollow").putExtra(AbstractFeed.KEY_TYPE, "ARTIST");
        // Only create() runs at first, so the cancel tap lands before the screen is started; the
        // rest of the lifecycle follows after it.
        ActivityController<MainFeedActvity> controller = Robolectric.buildActivity(MainFeedActvity.class, intent).create();
        final MainFeedActvity feed = controller.get();
        // tapped before the server answers
        assertTrue(feed.findViewById(R.id.feed_cancel_button).performClick());
        controller.start().resume().visible();
        await(() -> feed.isFinishing());
        // Cancel finishes with RESULT_CANCELED rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(feed).getResultCode());
        // a reply that came after the cancel is not loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, feedRows(null));
    }

    /** The "try again" shown on a page of the pager, or null. */
    private static View tryAgain(ViewGroup pager) {
        // Every page must contain feed_try_again, since a null from findViewById would throw on
        // getVisibility; the first visible one is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.feed_try_again);
            if (v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }

    @Test
    public void tryAgainAfterAnErrorGeneratesTheFeed() {
        TestSession.signIn(email, "secret");
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        // The cookie store was just emptied, so this request goes out without cookies; the wait
        // below holds until a page offers a retry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFeedActvity.class)
                .putExtra(AbstractFeed.KEY_GENRE, "Rock").putExtra(AbstractFeed.KEY_TYPE, "GENRE");
        final MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, intent).setup().get();
        final ViewGroup pager = (ViewGroup) feed.findViewById(R.id.feed_image_view_pager);
        await(() -> tryAgain(pager) != null);
        // After the error the screen stays open for the retry.
        assertTrue(!feed.isFinishing());

        // Signing in again refills the cookies before the retry, which must then reach RESULT_OK
        // and a stored feed of 20 rows.
        TestSession.signIn(email, "secret");
        assertTrue(tryAgain(pager).performClick());
        await(() -> feed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertEquals(20, feedRows(App.getPrefs().getFeedID()));
    }

    @Test
    public void aSeedWithoutAModeMakesADefaultFeed() {
        TestSession.signIn(email, "secret");
        // Only an artist is given, with no KEY_TYPE, yet the screen must still generate a feed and
        // finish with RESULT_OK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFeedActvity.class).putExtra(AbstractFeed.KEY_ARTIST, "DJ Overcast");
        final MainFeedActvity feed = Robolectric.buildActivity(MainFeedActvity.class, intent).setup().get();
        await(feed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertEquals(20, feedRows(App.getPrefs().getFeedID()));
    }

    @Test
    public void wedgeArcComesBackToALowerProgress() {
        WedgeFeedArc arc = new WedgeFeedArc(RuntimeEnvironment.getApplication());
        // Starts at -1, so an end reported at progress 0 can be told apart from no end at all.
        final int[] ended = {-1};
        arc.setFeedArcListener(new WedgeFeedArc.FeedArcListener() {
            public void animationEnded(int progress) { ended[0] = progress; }
            public void animationStarted(int progress) { }
            public void showNextItem(int currentProgress) { }
        });
        // A 10 by 10 bitmap only gives draw a target; the 25 draw calls, not the clock, move the
        // arc toward 100.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        arc.setProgress(100);
        for (int i = 0; i < 25; i++) arc.draw(canvas);
        assertEquals(100, ended[0]);
        // Going down to 0 must be reported as ended after a single draw.
        arc.setProgress(0);
        arc.draw(canvas);
        assertEquals(0, ended[0]);
    }
}
