/*
 * Tests the sliding player panel in CoreActivity through Robolectric: the list of users who
 * favourited the playing song, the mini player's expand and collapse, the "playing from" badges,
 * the heart button, and a seek-arc touch with no player service. Most tests sign in, add
 * favourites through FavoritesJobsTest's helpers, open the hub into the shared activity field and
 * play a song from a list. slideTo moves the panel frame by frame by idling the main looper 16 ms
 * at a time and calling computeScroll. PlayerFragment's views are looked up through its tag. After
 * each test, endProcess releases the player service and runs the favourites teardown.
 */
package com.draralix.musicsense.player;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.events.UserNewsEventAdd;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.favorites.FavoritesJobsTest;
import com.draralix.musicsense.favorites.suggest.SuggestFragment;
import com.draralix.musicsense.settings.SettingsFragment;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.likePage.LikePageDialog;
import com.draralix.musicsense.social.likePage.SocialUserLikeAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import ru.draralix.playercore.PlayerService;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel jobs in CoreActivity: who favourited the song, the mini player and the "playing from" badge. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelJobsTest {
    /**
     * Set by start or directly by a test, and read by favourites, player, shown and slideTo.
     */
    private CoreActivity activity;

    /** Ends the services, as the system does with the app's process, so no test meets another's. */
    @After
    public void endProcess() throws Exception {
        // The player service is released first, then the favourites tests' own teardown runs.
        PlayerService.release();
        new FavoritesJobsTest().endProcess();
    }

    /** Signs in (with a song among the own favourites) and opens the hub. */
    private void start(String email, String songId) {
        TestSession.signIn(email, "secret");
        // With songId null, the account starts with no favourites.
        if (songId != null) FavoritesJobsTest.favAdd(songId);
        activity = FavoritesJobsTest.openCore();
    }

    /** The own favourites (drawer row 2), once they show the song. */
    private RecyclerView favourites() {
        FavoritesJobsTest.clickDrawerRow(activity, 2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.favorites_recycler_view);
        // Waits for exactly one row, so this helper suits only accounts with a single favourite.
        TestSession.await(() -> list.getChildCount() == 1);
        return list;
    }

    private void play(View view) {
        view.performClick();
        // The click alone proves nothing, so the wait holds until the player controller reports
        // playing.
        TestSession.await(() -> App.getPlayerController().isPlaying());
    }

    private View player(int id) {
        // Found by PlayerFragment.TAG; if that fragment is absent or has no view, this throws
        // instead of returning null.
        return activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG).getView().findViewById(id);
    }

    private Fragment shown() {
        // Idling first lets pending fragment transactions run, so the fragment returned is the one
        // the last click asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
    }

    /** Frames go by until the panel rests in the state. */
    private void slideTo(PanelState state) {
        // Each pass moves the clock 16 ms, about one frame, and calls computeScroll to step the
        // slide; after 200 passes, about 3.2 s, the assertion below fails if the state was not
        // reached.
        for (int i = 0; i < 200 && activity.mSlidingLayout.getPanelState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.mSlidingLayout.computeScroll();
        }
        assertEquals(state, activity.mSlidingLayout.getPanelState());
    }

    @Test
    public void likesStripListsWhoFavouritedTheSongAndOpensOneOfThem() {
        // The fan account signs in first and favourites s31, then the test's own account
        // favourites the same song, so at least two users list it.
        String fan = TestSession.signIn("panel-likes-fan@example.com", "secret").get("id").getAsString();
        FavoritesJobsTest.favAdd("s31");
        start("panel-likes@example.com", "s31");
        // The only favourite starts playing, then song_item_more opens the panel.
        play(favourites().getChildAt(0).findViewById(R.id.song_item_root));
        player(R.id.song_item_more).performClick();
        slideTo(PanelState.EXPANDED);

        // The like layout opens LikePageDialog once the looper idles.
        player(R.id.player_like_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LikePageDialog dialog = (LikePageDialog) activity.getSupportFragmentManager().findFragmentByTag(LikePageDialog.TAG);
        RecyclerView users = (RecyclerView) dialog.getView().findViewById(R.id.like_page_list);
        TestSession.await(() -> users.getAdapter().getItemCount() >= 2);
        // The fan's row is found by user id rather than by position, so the test does not depend
        // on the order of users.
        int row = 0;
        while (!fan.equals(((SocialUserLikeAdapter) users.getAdapter()).getItems().get(row).getId())) row++;
        // A layout 20000 px tall gives every row a view holder; a row never laid out would have
        // none, and findViewHolderForAdapterPosition would return null.
        users.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        users.layout(0, 0, 480, 20000);
        users.findViewHolderForAdapterPosition(row).itemView.performClick();

        // Opening a user must show UserNewActivity for the fan's id, dismiss the dialog and
        // collapse the panel.
        Fragment page = shown();
        assertTrue(page instanceof UserNewActivity);
        assertEquals(fan, page.getArguments().getString(UserNewActivity.ID_EXTRA));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LikePageDialog.TAG));
        slideTo(PanelState.COLLAPSED);
    }

    @Test
    public void miniPlayerExpandsAndCollapsesThePanelAndFadesWhileItSlides() {
        start("panel-mini@example.com", null);
        View title = player(R.id.song_text_layout);
        // Tapping the title while collapsed expands the panel, and by then the title has faded
        // fully out.
        title.performClick();
        slideTo(PanelState.EXPANDED);
        assertEquals(0f, title.getAlpha(), 0.01f);
        // while expanded the title does nothing; the arrow collapses
        title.performClick();
        // The panel must still be expanded after that second title tap; only the arrow brings it
        // down and makes the title fully visible again.
        slideTo(PanelState.EXPANDED);
        player(R.id.song_item_more).performClick();
        slideTo(PanelState.COLLAPSED);
        assertEquals(1f, title.getAlpha(), 0.01f);
    }

    @Test
    public void playingFromBadgesLeadBackToTheSourceScreen() {
        start("panel-from@example.com", "s32");
        // Waits for the favourites list to show the song before the shuffle is picked.
        favourites();
        // a shuffle of the favourites (the toolbar title's suggestion) plays from the favourites
        activity.toolbarTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment suggest = activity.getSupportFragmentManager().findFragmentByTag(SuggestFragment.TAG);
        // The second child of the suggestions list is tapped, and its playback makes the
        // favourites the source that both badges lead back to.
        play(((RecyclerView) suggest.getView().findViewById(R.id.history_recycler_view)).getChildAt(1).findViewById(R.id.suggest_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the suggestions close
        // the toolbar's badge, from another screen
        assertTrue(FavoritesJobsTest.clickDrawerRow(activity, 7) instanceof SettingsFragment);
        activity.toolbar.findViewById(R.id.view_playing_from).performClick();
        assertTrue(shown() instanceof FavoritesActivity);
        // the player's badge closes the panel
        assertTrue(FavoritesJobsTest.clickDrawerRow(activity, 7) instanceof SettingsFragment);
        player(R.id.song_item_more).performClick();
        slideTo(PanelState.EXPANDED);
        // The player's own badge must both show FavoritesActivity and collapse the panel.
        player(R.id.view_playing_from).performClick();
        assertTrue(shown() instanceof FavoritesActivity);
        slideTo(PanelState.COLLAPSED);
    }

    /** Counts the news events the player posts. */
    public static class News {
        /**
         * Counted per instance; one instance is registered only around the two heart taps.
         */
        public int added;

        /**
         * EventBus calls onEvent methods of registered subscribers, matched by the event's type.
         */
        public void onEvent(UserNewsEventAdd event) {
            added++;
        }
    }

    @Test
    public void heartNewsOnlyAnAddedFavouriteAndAnotherFavouriteThenPlaysWhenTapped() {
        TestSession.signIn("panel-heart@example.com", "secret");
        FavoritesJobsTest.favAdd("s01");
        FavoritesJobsTest.favAdd("s02");
        activity = FavoritesJobsTest.openCore();
        FavoritesJobsTest.clickDrawerRow(activity, 2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.favorites_recycler_view);
        // Two favourites give the shuffle a choice and leave another song to tap at the end.
        TestSession.await(() -> list.getChildCount() == 2);
        // the shuffle plays one of the two
        activity.toolbarTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment suggest = activity.getSupportFragmentManager().findFragmentByTag(SuggestFragment.TAG);
        play(((RecyclerView) suggest.getView().findViewById(R.id.history_recycler_view)).getChildAt(1).findViewById(R.id.suggest_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The shuffle picks either song, so the song and its title are read from the controller
        // instead of being fixed.
        String song = App.getPlayerController().getSelectedItem().songID;
        String title = App.getPlayerController().getSelectedItem().title;

        News news = new News();
        EventBus.getDefault().register(news);
        View heart = player(R.id.add_to_favourites);
        // The playing song is already a favourite, so the first tap removes it; the wait holds
        // until the local favourites drop it, and no news event may be posted.
        heart.performClick();
        TestSession.await(() -> !FavoritesJobsTest.localFavs().containsKey(song));
        assertEquals(0, news.added);
        // back in, as the newest favourite: the first row
        heart.performClick();
        // The second tap adds the song back and must post exactly one news event by the time the
        // click returns, since nothing waits in between.
        assertEquals(1, news.added);
        EventBus.getDefault().unregister(news);
        // Added back as the newest favourite, the song must be the title of row 0.
        TestSession.await(() -> list.getChildCount() == 2
                && title.equals(((TextView) TestSession.row(list, 0).itemView.findViewById(R.id.song_item_title)).getText().toString()));

        // Row 1 now holds the other favourite, so tapping it must change the selected song.
        TestSession.row(list, 1).itemView.findViewById(R.id.song_item_root).performClick();
        TestSession.await(() -> !song.equals(App.getPlayerController().getSelectedItem().songID));
    }

    @Test
    public void seekArcReleasedBeforeThePlayerServiceExistsIsIgnored() {
        activity = TestSession.signedInCore("panel-seek@example.com", "secret");
        // No song was played, so no shared PlayerService exists yet.
        assertNull(PlayerService.getSharedService());
        View arc = player(R.id.player_seek_arc);
        // An ACTION_UP at 0,0 with no service must be consumed by the arc, returning true, without
        // throwing.
        assertTrue(arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
    }
}
