/*
 * Tests the favourites screen of CoreActivity against the stub server and holds static helpers
 * that the download tests import. A test signs in, adds favourites on the server with favAdd,
 * opens CoreActivity through openCore (which starts the player and download services as the
 * launcher would) and opens the drawer's favourites row. It then compares localFavs, read from the
 * Favorites table, with serverFavs, read from the server. The static services list is shared
 * state: runStartedServices fills it, and endServices destroys and clears it after each test.
 * Swipes are driven by calling ItemTouchHelper's callback, found by reflection, and most checks
 * poll with TestSession.await because replies and syncs finish off the test's thread.
 */
package com.draralix.musicsense.favorites;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.favorites.suggest.SuggestFragment;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.draralix.playercore.PlayerService;

import static com.draralix.musicsense.TestSession.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, signed in against the stub server, from CoreActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

    // ---- shared with the other job tests of this area

    /** Waits until the app's request threads have nothing left to do (replies handled). */
    public static void awaitRequests() throws Exception {
        // Reaches ConnectionPool's private executor by reflection and polls until no task is
        // running and none is queued.
        Field f = com.draralix.musicsense.api.ConnectionPool.class.getDeclaredField("pool");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(com.draralix.musicsense.api.ConnectionPool.get());
        TestSession.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    public static JsonObject favAdd(String songId) {
        // Sends favoritesAdd for the song, with 0 as its second argument, through
        // TestSession.request and returns the JSON reply.
        return request(cb -> RequestUtil.MusicFeed.withTag("test").favoritesAdd(songId, 0, cb));
    }

    /** The server's own favourites list (full: no revision sent). */
    public static List<String> serverFavs() {
        List<String> ids = new ArrayList<>();
        // Collects the song_id of each entry in the reply's songs array, in the server's order.
        for (com.google.gson.JsonElement e : request(cb -> RequestUtil.MusicFeed.withTag("test").favorites(cb, null)).getAsJsonArray("songs")) {
            ids.add(e.getAsJsonObject().get("song_id").getAsString());
        }
        return ids;
    }

    /** song_id -> download_status of the local Favorites table. */
    public static java.util.Map<String, String> localFavs() {
        // A TreeMap keeps ids sorted, so toString and keySet give a fixed order such as
        // "{s07=NOT_STARTED, s08=NOT_STARTED}" that tests compare as text. A duplicate song_id
        // would keep the last row's status.
        java.util.Map<String, String> map = new java.util.TreeMap<>();
        try (Cursor c = App.get().getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) map.put(c.getString(c.getColumnIndex("song_id")), c.getString(c.getColumnIndex("download_status")));
        }
        return map;
    }

    /** CoreActivity as the launcher flow ends in it; the services it starts run as the system would run them. */
    public static CoreActivity openCore() {
        // Granting storage first lets downloads start without the permission wait.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the launcher before it (SplashActivity, a BaseActivity) has started the services
        App.get().startPlayerService();
        App.get().startDownloadService();
        // Services are run before and again after building the activity, so any start the
        // activity's setup requests is also carried out.
        runStartedServices();
        CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
        runStartedServices();
        return activity;
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();

    /**
     * Drains every service start the application recorded. DownloadService and PlayerService are
     * built, created and sent one start command only when no instance exists yet, so repeated
     * calls don't make a second one; other intents are dropped. The main looper is then idled so
     * work the services posted runs.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf((Application) App.get()).getNextStartedService()) != null) {
            // An intent without a component gets the name "", which matches neither service.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(DownloadService.class.getName()) && DownloadService.getDownloadService() == null) {
                services.add(Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1));
            } else if (name.equals(PlayerService.class.getName()) && PlayerService.getSharedService() == null) {
                services.add(Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment clickDrawerRow(CoreActivity activity, int position) {
        // performItemClick returns true only when the list has an item-click listener, so the
        // assertion confirms the row was handled.
        assertTrue(((ListView) activity.findViewById(R.id.core_drawer_list)).performItemClick(null, position, 0));
        return TestSession.shown(activity);
    }

    /** A new process per test: the services end. */
    @After
    public void endProcess() {
        endServices();
    }

    public static void endServices() {
        // Destroying runs each service's teardown; clearing the list leaves the next test with
        // none recorded.
        for (ServiceController<?> service : services) service.destroy();
        services.clear();
    }

    // ---- favourites screen helpers

    private static RecyclerView list(CoreActivity a) {
        return (RecyclerView) a.findViewById(R.id.favorites_recycler_view);
    }

    /**
     * Searches only the rows the RecyclerView has laid out, matching on title text; returns null
     * if none shows it.
     */
    private static RecyclerView.ViewHolder row(CoreActivity a, String title) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder vh = rv.getChildViewHolder(rv.getChildAt(i));
            if (title.equals(((TextView) vh.itemView.findViewById(R.id.song_item_title)).getText().toString())) return vh;
        }
        return null;
    }

    private static FavoritesAdapter.FavoritesViewHolderSwiped swipe(CoreActivity a, String title) throws Exception {
        RecyclerView rv = list(a);
        // The ItemTouchHelper is taken as the list's first item decoration, and its private
        // mCallback is called as a finished right swipe would call it. The wait holds until the
        // adapter has rebound that row as the swiped holder.
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(0);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(helper)).onSwiped(row(a, title), ItemTouchHelper.RIGHT);
        TestSession.await(() -> row(a, title) instanceof FavoritesAdapter.FavoritesViewHolderSwiped);
        return (FavoritesAdapter.FavoritesViewHolderSwiped) row(a, title);
    }

    /** Signs in and makes an own playlist of one song, before the favourites screen opens. */
    private static void ownPlaylist(String email, String name, String songId) {
        TestSession.signIn(email, "secret");
        JsonObject song = new JsonObject();
        song.addProperty("id", songId);
        JsonArray songs = new JsonArray();
        songs.add(song);
        // Creates a server-side playlist whose single song entry holds only the id.
        request(cb -> RequestUtil.MusicFeed.withTag("test").createPlaylist(name, null, songs, cb));
    }

    /** The favourites header's row of own playlists, once it shows the one playlist. */
    private static RecyclerView ownPlaylists(CoreActivity a) {
        ViewGroup header = (ViewGroup) a.findViewById(R.id.header_container);
        RecyclerView[] rv = {null};
        // Waits until the header holds exactly one child and its playlist list shows one item; the
        // assignment inside the condition keeps the found view for the return.
        TestSession.await(() -> header.getChildCount() == 1
                && (rv[0] = (RecyclerView) header.findViewById(R.id.playlist_recycle_view)).getChildCount() == 1);
        return rv[0];
    }

    private static CoreActivity favourites(String email, String... songs) {
        TestSession.signIn(email, "secret");
        for (String s : songs) {
            favAdd(s);
        }
        CoreActivity a = openCore();
        assertTrue(clickDrawerRow(a, 2) instanceof FavoritesActivity);
        // Waits for both the adapter count and the laid-out children to equal the number of songs
        // added, so row lookups see every song.
        TestSession.await(() -> list(a).getAdapter().getItemCount() == songs.length && list(a).getChildCount() == songs.length);
        return a;
    }

    // ---- jobs

    @Test
    public void drawerFavouritesShowsSongsAndOwnPlaylistsHeader() {
        ownPlaylist("fav-screen@example.com", "Road", "s03");
        CoreActivity a = favourites("fav-screen@example.com", "s01", "s02");
        // The server titles s01 "Gravel Hymn" and s02 "Northbound Static"; the swipe tests below
        // rely on the same titles.
        assertTrue(row(a, "Gravel Hymn") != null && row(a, "Northbound Static") != null);
        // the header: one row of own playlists
        assertEquals("Road", ((TextView) ownPlaylists(a).findViewById(R.id.playlist_text_item)).getText().toString());
    }

    @Test
    public void rowMenuHeartAddsThenRemovesAFavourite() {
        ownPlaylist("fav-menu@example.com", "Menu", "s05");
        CoreActivity a = favourites("fav-menu@example.com");
        // Opening the own playlist from the header shows PlaylistPageFragment; its single row
        // carries the heart tapped below.
        ownPlaylists(a).getChildAt(0).findViewById(R.id.card_view).performClick();
        RecyclerView[] page = {null};
        TestSession.await(() -> (page[0] = pageList(a)) != null && page[0].getChildCount() == 1);
        View heart = page[0].getChildAt(0).findViewById(R.id.song_item_add_to_fav);

        heart.performClick();
        // Each tap is checked on both sides, the local table and the server list.
        TestSession.await(() -> localFavs().containsKey("s05") && serverFavs().contains("s05"));
        heart.performClick();
        TestSession.await(() -> !localFavs().containsKey("s05") && !serverFavs().contains("s05"));
    }

    private static RecyclerView pageList(CoreActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
        // Returns null until the main content holds a PlaylistPageFragment whose view exists; the
        // await treats that as not ready yet.
        return f instanceof PlaylistPageFragment && f.getView() != null ? (RecyclerView) f.getView().findViewById(R.id.playlist_recycler) : null;
    }

    @Test
    public void playerHeartRemovesThenAddsTheCurrentSongAndOffersPlaylists() {
        CoreActivity a = favourites("fav-player@example.com", "s04");
        // Playing the song from its row makes it the player's selected item, so the player's heart
        // acts on s04.
        row(a, titleOf("s04")).itemView.findViewById(R.id.song_item_root).performClick();
        TestSession.await(() -> App.getPlayerController().getSelectedItem() != null);
        View heart = a.findViewById(R.id.add_to_favourites);

        heart.performClick();
        TestSession.await(() -> !localFavs().containsKey("s04") && !serverFavs().contains("s04"));
        shadowOf(Looper.getMainLooper()).idle();
        // Removing through the player's heart also shows the DialogChoosePlaylist fragment under
        // its tag.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(com.draralix.musicsense.playlists.dialogChoose.DialogChoosePlaylist.TAG) != null);
        heart.performClick();
        TestSession.await(() -> localFavs().containsKey("s04") && serverFavs().contains("s04"));
    }

    private static String titleOf(String songId) {
        // Looks up a stored favourite's title; fails if the song is not in the local table.
        try (Cursor c = App.get().getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, "song_id=?", new String[]{songId}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex("title"));
        }
    }

    @Test
    public void swipeThenCancelKeepsTheRowAndSwipeThenDeleteRemovesIt() throws Exception {
        CoreActivity a = favourites("fav-swipe@example.com", "s01", "s02");
        // Cancel rebinds the row as an ordinary holder, and the server still lists the song.
        swipe(a, "Gravel Hymn").itemView.findViewById(R.id.song_item_cancel).performClick();
        TestSession.await(() -> row(a, "Gravel Hymn") != null && !(row(a, "Gravel Hymn") instanceof FavoritesAdapter.FavoritesViewHolderSwiped));
        assertTrue(serverFavs().contains("s01"));

        // Delete removes the row from the adapter and the song from the server, leaving only s02
        // locally.
        swipe(a, "Gravel Hymn").tvDelete.performClick();
        TestSession.await(() -> list(a).getAdapter().getItemCount() == 1 && !serverFavs().contains("s01"));
        assertEquals("[s02]", localFavs().keySet().toString());
    }

    @Test
    public void swipeRemovesTheOfflineCopyThenDownloadsItAgain() throws Exception {
        CoreActivity a = favourites("fav-offline@example.com", "s02");
        // a synced favourite is queued for download at once
        TestSession.await(() -> "SUCCESS".equals(localFavs().get("s02")));
        java.io.File mp3 = new java.io.File(App.MAIN_FOLDER_PATH, "s02.mp3");
        assertTrue(mp3.length() > 500);

        FavoritesAdapter.FavoritesViewHolderSwiped vh = swipe(a, "Northbound Static");
        // While the song is on the device the swiped row's download button offers removal. Tapping
        // it sets NOT_ALLOWED and deletes the mp3.
        assertEquals(a.getString(R.string.fav_swipe_remove_device), vh.tvDownload.getText().toString());
        vh.tvDownload.performClick();
        TestSession.await(() -> "NOT_ALLOWED".equals(localFavs().get("s02")) && !mp3.exists());
        // its cover images go with it
        assertEquals("[]", java.util.Arrays.toString(new java.io.File(App.MAIN_FOLDER_PATH).list()));

        vh = swipe(a, "Northbound Static");
        // After removal the same button offers a download, and tapping it brings the mp3 back with
        // SUCCESS.
        assertEquals(a.getString(R.string.fav_swipe_download), vh.tvDownload.getText().toString());
        vh.tvDownload.performClick();
        TestSession.await(() -> "SUCCESS".equals(localFavs().get("s02")) && mp3.length() > 500);
    }

    @Test
    public void toolbarTitleShuffleSuggestionPlaysTheFavourites() {
        CoreActivity a = favourites("fav-shuffle@example.com", "s01", "s02", "s03");
        a.toolbarTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SuggestFragment suggest = (SuggestFragment) a.getSupportFragmentManager().findFragmentByTag(SuggestFragment.TAG);
        RecyclerView rv = (RecyclerView) suggest.getView().findViewById(R.id.history_recycler_view);
        // the second suggestion is "shuffle"
        rv.getChildAt(1).findViewById(R.id.suggest_text).performClick();
        // The selected song must be one of the local favourites, and the playing-from status must
        // be the favourites shuffle.
        TestSession.await(() -> App.getPlayerController().getSelectedItem() != null);
        assertTrue(localFavs().containsKey(App.getPlayerController().getSelectedItem().songID));
        assertEquals(PlayerController.PLAYING_FROM_FAV_SHUFFLE, PlayerController.getPlayingFromStatus());
    }

    /**
     * The periodic favourites sync and the revision rule: the sync runs (every 2 minutes) once started; an unchanged revision
     * brings nothing new, a changed one (a favourite added elsewhere) brings the server's list.
     */
    @Test
    public void periodicSyncFetchesOnlyWhenTheRevisionChanged() throws Exception {
        CoreActivity a = favourites("fav-sync@example.com", "s01");
        // After the first sync with one favourite, the stored revision is 1.
        int revision = App.getPrefs().getFavoritesRevision();
        assertEquals(1, revision);

        App.getFavoritesSyncService().start();
        // The private scheduler and syncRunnable are read by reflection, so the sync can run at
        // once instead of after its period and start/stop can be checked on the executor.
        Field f = App.getFavoritesSyncService().getClass().getDeclaredField("scheduler");
        f.setAccessible(true);
        java.util.concurrent.ScheduledExecutorService scheduler = (java.util.concurrent.ScheduledExecutorService) f.get(App.getFavoritesSyncService());
        assertFalse(scheduler.isShutdown());
        Field r = App.getFavoritesSyncService().getClass().getDeclaredField("syncRunnable");
        r.setAccessible(true);
        Runnable sync = (Runnable) r.get(App.getFavoritesSyncService());

        // a local change the server doesn't know of: an unchanged revision leaves it
        App.get().getContentResolver().delete(Tables.FavoritesColumns.CONTENT_URI, null, null);
        // The revision has not changed, so the run restores none of the deleted rows;
        // awaitRequests makes sure the reply was handled before the check.
        sync.run();
        awaitRequests();
        assertTrue(localFavs().isEmpty());

        // Adding s06 on the server changes the revision. The next run fetches the full list,
        // bringing back s01 with s06 and raising the stored revision by one.
        favAdd("s06");
        sync.run();
        TestSession.await(() -> localFavs().keySet().toString().equals("[s01, s06]"));
        assertEquals(revision + 1, App.getPrefs().getFavoritesRevision());
        // stop shuts the scheduler down.
        App.getFavoritesSyncService().stop();
        assertTrue(scheduler.isShutdown());
    }

    @Test
    public void aSwipedRowThatLeavesPassesNoSwipeOnToTheRowAfterIt() throws Exception {
        CoreActivity a = favourites("fav-stale@example.com", "s01", "s02");
        // Takes the first laid-out row, whatever its title, and plays it so the player's heart
        // acts on that song.
        View first = TestSession.row(list(a), 0).itemView;
        String title = ((TextView) first.findViewById(R.id.song_item_title)).getText().toString();
        first.findViewById(R.id.song_item_root).performClick();
        TestSession.await(() -> App.getPlayerController().getSelectedItem() != null);
        swipe(a, title);
        // the player's heart takes the swiped song out: the row after it moves up
        a.findViewById(R.id.add_to_favourites).performClick();
        // One row is left after the removal; it must be bound as an ordinary row, without the
        // swiped state of the row that left.
        TestSession.await(() -> list(a).getAdapter().getItemCount() == 1 && list(a).getChildCount() == 1);
        assertFalse(TestSession.row(list(a), 0) instanceof FavoritesAdapter.FavoritesViewHolderSwiped);
    }

    @Test
    public void leavingTheHubWhileTheSuggestionsCloseIsQuiet() {
        TestSession.signIn("fav-leave@example.com", "secret");
        // The controller is kept so the activity can be paused, stopped and destroyed by hand
        // after setup.
        ActivityController<CoreActivity> hub = Robolectric.buildActivity(CoreActivity.class).setup();
        assertTrue(clickDrawerRow(hub.get(), 2) instanceof FavoritesActivity);
        hub.get().toolbarTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the title closes the suggestions, and the hub goes before they are gone
        hub.get().toolbarTitleView.performClick();
        // The activity is destroyed while the suggestions are still closing, then 400 ms of looper
        // time runs the pending close; the test passes if nothing throws.
        hub.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
