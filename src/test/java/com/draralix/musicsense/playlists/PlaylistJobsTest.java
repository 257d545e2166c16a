/*
 * Holds the helpers for both playlist test classes, plus the flows reached from the drawer:
 * creating a playlist with a cover from the gallery, the camera or none, rebuilding the screens
 * midway, adding chosen songs to an existing playlist, opening one's own and another user's page,
 * adding the playing song from the player, and playing a whole playlist. start fills the static
 * fields service and core. recreate, click(CoreActivity, int) callers and stopService read them,
 * so start must come before any of these. Each test drives the UI through click, list and row,
 * then checks the server through the api() client and the local tables through count and local.
 */
package com.draralix.musicsense.playlists;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.social.SocialJobsTest.User;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsAdapter;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsFragment;
import com.draralix.musicsense.playlists.coverChange.EditStationSelector;
import com.draralix.musicsense.playlists.description.PlaylistDescriptionFragment;
import com.draralix.musicsense.playlists.dialogChoose.DialogChoosePlaylist;
import com.draralix.musicsense.playlists.playlistEdit.PlaylistSaverFragment;
import com.draralix.musicsense.playlists.playlistGrid.PlaylistsGridFragment;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageAdapter;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import ru.draralix.playercore.PlayerService;
import stubserver.StubServer;

import static com.draralix.musicsense.TestSession.request;
import static com.draralix.musicsense.TestSession.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playlist jobs (those on a playlist page are in PlaylistEditJobsTest), each from the drawer of a signed-in
 * CoreActivity against the stub server; the helpers here serve both classes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {
    /**
     * start sets this field, and stopService destroys the service and clears it.
     */
    static ServiceController<PlayerService> service;
    /**
     * recreate rebuilds the activity under this same controller, so core.get() always returns the
     * current instance.
     */
    static ActivityController<CoreActivity> core;

    /** Ends the player service, as the system does when the app's process ends, so no test meets another's. */
    @After
    public void stopPlayer() {
        stopService();
    }

    static void stopService() {
        // The null check lets tests that never called start pass through stopService.
        if (service != null) service.destroy();
        service = null;
    }

    // ---- helpers (shared with PlaylistEditJobsTest)

    static RequestUtil.MusicFeed api() {
        // Every call builds a new client tagged "test".
        return RequestUtil.MusicFeed.withTag("test");
    }

    /**
     * Signs in a new user whose favourites on the server are the given songs, starts the player service (the
     * system starts it for the app's launcher) and then CoreActivity.
     */
    static CoreActivity start(String email, String... favourites) {
        TestSession.signIn(email, "pw");
        // Each favourite is added by its own request, in the order given.
        for (String id : favourites) request(cb -> api().favoritesAdd(id, 0, cb));
        // The player service is started before the activity is built.
        service = TestSession.startPlayer();
        // setup drives the new activity through creation, start and resume to a visible state.
        core = Robolectric.buildActivity(CoreActivity.class).setup();
        return core.get();
    }

    /** The hub rebuilt as on a rotation, its screens and dialogs from their saved state; returns the new one. */
    static CoreActivity recreate() {
        core.recreate();
        // Idling the main looper runs the work the restored screens posted, before the new
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return core.get();
    }

    /** A playlist the signed-in user made earlier (on another device): it reaches this one by the favourites sync. */
    static String createOnServer(String name, String... songs) {
        JsonArray array = new JsonArray();
        // Each song becomes an object such as {"id":"s16","source_type":"PLAYLIST"}.
        for (String id : songs) array.add(JsonParser.parseString("{\"id\":\"" + id + "\",\"source_type\":\"PLAYLIST\"}"));
        // The response's "result" field is the new playlist's id.
        return request(cb -> api().createPlaylist(name, "", array, cb)).get("result").getAsString();
    }

    /** Waits with the main looper's clock running on (for the app's delayed steps). */
    static void awaitTimed(Callable<Boolean> condition) {
        TestSession.await(100, condition);
    }

    static void openDrawerRow(CoreActivity activity, int position) {
        // Row 2 leads to FavoritesActivity and row 3 to the social screen. performItemClick
        // returns false without an item-click listener, which fails the assert.
        assertTrue(((ListView) activity.findViewById(R.id.core_drawer_list)).performItemClick(null, position, 0));
        shown(activity);
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        // A view that does not accept taps fails here, before performClick is called.
        assertTrue(v.isClickable());
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();  // Butter Knife's click listeners take one tap per main-loop pass
    }

    static void click(CoreActivity activity, int id) {
        // The id is looked up in the shown screen's view.
        click(shown(activity).getView(), id);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return TestSession.rowOfAll(list, position);
    }

    static RecyclerView list(View root, int id, int size) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // The wait is for an exact size, so a list that grows past size without stopping at it
        // never matches.
        TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        return list;
    }

    /** The grid cell (grid or dialog) of the named playlist. */
    static View cell(RecyclerView cells, String name) {
        // The search starts at position 1, skipping the first cell, and it loops without bound
        // until a cell with the name is found.
        for (int i = 1; ; i++) {
            View v = row(cells, i).itemView;
            if (name.equals(((TextView) v.findViewById(R.id.playlist_grid_text)).getText().toString())) return v;
        }
    }

    static int count(Uri uri, String selection, String... args) {
        // A null selection counts every row; with no args, the varargs are an empty array.
        Cursor c = App.get().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String local(String column, String name) {
        Cursor c = App.get().getContentResolver().query(Tables.PlaylistColumns.CONTENT_URI, null, "name=?", new String[]{name}, null);
        // The result is null when no row has the name; when several do, the first row's value is
        // returned.
        String v = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        c.close();
        return v;
    }

    static List<String> serverSongs(String playlistId) {
        // The song ids are read from result.songs[i].song_id, in the server's order.
        JsonArray songs = request(cb -> api().getPlaylistSongs(playlistId, cb)).getAsJsonObject("result").getAsJsonArray("songs");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) ids.add(songs.get(i).getAsJsonObject().get("song_id").getAsString());
        return ids;
    }

    /** The signed-in user's playlists on the server, newest first. */
    static JsonArray serverPlaylists() {
        return request(cb -> api().getPlaylists("me", 400, 0, cb)).getAsJsonArray("items");
    }

    static List<String> ids(List<MusicFeed> songs) {
        List<String> ids = new ArrayList<>();
        for (MusicFeed s : songs) ids.add(s.songID);
        return ids;
    }

    /** Favourites → the header card of the named playlist → its page, with its songs loaded. */
    static PlaylistPageFragment openOwnPlaylist(CoreActivity activity, String name, int songs) {
        // Row 2 of the drawer opens Favourites.
        openDrawerRow(activity, 2);
        FavoritesActivity favorites = (FavoritesActivity) shown(activity);
        TestSession.await(() -> favorites.getView().findViewById(R.id.playlist_recycle_view) != null);
        RecyclerView cards = (RecyclerView) favorites.getView().findViewById(R.id.playlist_recycle_view);
        // A one-element array lets the lambda record the match, since captured locals must be
        // effectively final.
        View[] card = {null};
        // the header's playlists come with the screen's own sync
        TestSession.await(() -> {
            // Every pass rescans all cards; if several carry the name, the last one found wins.
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                View v = row(cards, i).itemView;
                if (name.equals(((TextView) v.findViewById(R.id.playlist_text_item)).getText().toString())) card[0] = v;
            }
            return card[0] != null;
        });
        click(card[0], R.id.card_view);
        PlaylistPageFragment page = (PlaylistPageFragment) shown(activity);
        list(page.getView(), R.id.playlist_recycler, songs);
        return page;
    }

    static List<MusicFeed> pageSongs(PlaylistPageFragment page) {
        // The songs come from the page's adapter in displayed order.
        return ((PlaylistPageAdapter) ((RecyclerView) page.getView().findViewById(R.id.playlist_recycler)).getAdapter()).getSongs();
    }

    // ---- the jobs

    @Test
    public void createPlaylistWithCoverFromGallery() throws Exception {
        CoreActivity activity = start("pl-create@example.com", "s01", "s02", "s03");
        openDrawerRow(activity, 2);
        // The chooser lists the local favourites, so all three must be stored before the button is
        // pressed.
        TestSession.await(() -> count(Tables.FavoritesColumns.CONTENT_URI, null) == 3);
        click(activity, R.id.queue_fab);
        RecyclerView choose = list(shown(activity).getView(), R.id.choose_recycler, 3);
        click(activity, R.id.choose_view_recycler_next);  // nothing chosen yet: it stays
        assertTrue(shown(activity) instanceof ChooseElementsFragment);
        click(row(choose, 0).itemView, R.id.choose_main_layout);
        click(row(choose, 2).itemView, R.id.choose_main_layout);
        // chosen is the adapter's own order of the two ticked rows, which later checks index into.
        List<String> chosen = ids(((ChooseElementsAdapter) choose.getAdapter()).getChosenSongs());
        click(activity, R.id.choose_view_recycler_next);

        PlaylistDescriptionFragment description = (PlaylistDescriptionFragment) shown(activity);
        click(activity, R.id.choose_layout_next_btn);
        assertTrue(shown(activity) instanceof PlaylistDescriptionFragment);  // a name is required
        ((EditText) description.getView().findViewById(R.id.desc_name_edit)).setText("Road");
        ((EditText) description.getView().findViewById(R.id.desc_description)).setText("for driving");
        click(activity, R.id.choose_layout_next_btn);

        PlaylistSaverFragment saver = (PlaylistSaverFragment) shown(activity);
        RecyclerView songs = list(saver.getView(), R.id.drag_recycler, 2);
        // Unlike the edit flow, save can be tapped at once, because new songs count as a change.
        assertTrue(saver.getView().findViewById(R.id.playlist_save_button).isClickable());
        // Unchecking the second row leaves only chosen[0], which is why the server is expected to
        // hold chosen.subList(0, 1).
        click(row(songs, 1).itemView, R.id.choose_main_layout);  // uncheck the second
        // the cover: the selector's "library" → the gallery's pick → the crop, each answered as the system would
        click(activity, R.id.playlist_add_cover_view);
        EditStationSelector selector = (EditStationSelector) activity.getSupportFragmentManager().findFragmentByTag(EditStationSelector.TAG);
        click(selector.getView(), R.id.edit_station_text_library);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with a content URI of a media image; the crop that follows is
        // answered by answerCrop.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answerCrop(shadow);
        click(activity, R.id.playlist_save_button);
        // Creation ends back on Favourites after delayed steps, hence awaitTimed.
        awaitTimed(() -> shown(activity) instanceof FavoritesActivity);

        JsonObject p = serverPlaylists().get(0).getAsJsonObject();
        assertEquals("Road", p.get("name").getAsString());
        assertEquals("for driving", p.get("description").getAsString());
        assertEquals(chosen.subList(0, 1), serverSongs(p.get("id").getAsString()));
        // The cover's URL is filled in after the playlist exists, so the check polls until it is
        // not empty.
        awaitTimed(() -> !serverPlaylists().get(0).getAsJsonObject().get("image").getAsString().isEmpty());
        String image = serverPlaylists().get(0).getAsJsonObject().get("image").getAsString();
        // The local row's image must end up with the same URL the server gave.
        awaitTimed(() -> image.equals(local("image", "Road")));
        assertEquals(1, count(Tables.PlaylistColumns.CONTENT_URI, "name=?", "Road"));
        assertEquals(1, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=? AND song_id=?", "Road", chosen.get(0)));
    }

    /** The crop started for the picked picture, answered as the crop screen would: the square written to its output. */
    static void answerCrop(ShadowActivity shadow) throws Exception {
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The request code must be the crop library's, which shows the picked image went on to the
        // crop.
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is opened as a local file, and an 8x8 JPEG at quality 90 is
        // written there.
        try (OutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result hands the same output URI back under EXTRA_OUTPUT.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** The saver's cover button → the selector's "photo" → the camera intent the app started. */
    static Intent openCamera(CoreActivity activity) {
        click(activity, R.id.playlist_add_cover_view);
        click(activity.getSupportFragmentManager().findFragmentByTag(EditStationSelector.TAG).getView(), R.id.edit_station_text_photo);
        // getNextStartedActivityForResult removes the request, so each call here needs a new
        // camera start.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    @Test
    public void coverFromTheCameraOrNone() throws Exception {
        CoreActivity activity = start("pl-camera@example.com", "s26");
        openDrawerRow(activity, 2);
        TestSession.await(() -> count(Tables.FavoritesColumns.CONTENT_URI, null) == 1);
        click(activity, R.id.queue_fab);
        // The one favourite s26 is chosen as the playlist's only song.
        click(row(list(shown(activity).getView(), R.id.choose_recycler, 1), 0).itemView, R.id.choose_main_layout);
        click(activity, R.id.choose_view_recycler_next);
        ((EditText) shown(activity).getView().findViewById(R.id.desc_name_edit)).setText("Cam");
        click(activity, R.id.choose_layout_next_btn);
        ShadowActivity shadow = shadowOf(activity);
        // the camera cancelled, then closed without a picture: no crop
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            shadow.receiveResult(openCamera(activity), result, null);
            assertEquals(null, shadow.getNextStartedActivityForResult());
        }
        // a picture taken: the camera writes the file the app's FileProvider shares (external_cache/<name>), the crop gets it
        Intent camera = openCamera(activity);
        Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".com.draralix.musicsense.provider", shared.getAuthority());
        // Removing "/external_cache/" from the URI path gives the file's name in the external
        // cache directory; for example, "/external_cache/x.jpg" becomes the file x.jpg.
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), shared.getPath().replace("/external_cache/", "")))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // peek leaves the crop request queued for answerCrop; the crop's input URI must point at
        // the non-empty picture.
        assertTrue(new File(shadow.peekNextStartedActivityForResult().intent.getData().getPath()).length() > 0);
        answerCrop(shadow);
    }

    @Test
    public void createWithTheScreensRebuilt() {
        CoreActivity first = start("pl-rotate@example.com", "s27", "s28");
        openDrawerRow(first, 2);
        TestSession.await(() -> count(Tables.FavoritesColumns.CONTENT_URI, null) == 2);
        // The chooser is started directly, and the pending transaction is run so its button exists
        // before any song has loaded.
        ChooseElementsFragment.start(first, true);
        first.getSupportFragmentManager().executePendingTransactions();
        assertTrue(first.findViewById(R.id.choose_view_recycler_next).performClick());  // before the songs are loaded
        RecyclerView choose = list(shown(first).getView(), R.id.choose_recycler, 2);
        click(row(choose, 0).itemView, R.id.choose_main_layout);
        click(row(choose, 1).itemView, R.id.choose_main_layout);
        click(first, R.id.choose_view_recycler_next);
        CoreActivity activity = recreate();  // each screen of the flow rebuilt on its way
        ((EditText) shown(activity).getView().findViewById(R.id.desc_name_edit)).setText("Spin");
        ((EditText) shown(activity).getView().findViewById(R.id.desc_description)).setText("spun");
        click(activity, R.id.choose_layout_next_btn);
        // The second rebuild happens while the saver is shown; its two songs are awaited on the
        // new view.
        list(shown(recreate()).getView(), R.id.drag_recycler, 2);
        // core.get() is the activity from the last recreate, because the nested recreate()
        // returned its activity only to shown.
        click(core.get(), R.id.playlist_add_cover_view);
        // The third rebuild happens with the cover selector open, which is then found again by its
        // tag.
        CoreActivity last = recreate();
        EditStationSelector selector = (EditStationSelector) last.getSupportFragmentManager().findFragmentByTag(EditStationSelector.TAG);
        list(selector.getView(), R.id.edit_station_image_recycler, 2);  // the songs' covers
        selector.dismiss();
        // the header's title and description, edited on the saver, are what is made
        ((EditText) shown(last).getView().findViewById(R.id.song_item_title)).setText("Spun");
        ((EditText) shown(last).getView().findViewById(R.id.add_cover_edit_station_desc)).setText("turned");
        click(last, R.id.playlist_save_button);
        awaitTimed(() -> shown(last) instanceof FavoritesActivity);
        JsonObject p = serverPlaylists().get(0).getAsJsonObject();
        assertEquals(Arrays.asList("Spun", "turned"), Arrays.asList(p.get("name").getAsString(), p.get("description").getAsString()));
        // Sets are compared because this test does not check the song order.
        assertEquals(new HashSet<>(Arrays.asList("s27", "s28")), new HashSet<>(serverSongs(p.get("id").getAsString())));
        assertEquals(2, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Spun"));
    }

    @Test
    public void addChosenSongsToAnExistingPlaylist() {
        TestSession.signIn("pl-grid@example.com", "pw");
        String id = createOnServer("Mine", "s04");
        CoreActivity activity = start("pl-grid@example.com", "s05");
        openDrawerRow(activity, 2);
        // Both the existing playlist's row and the favourite must be stored locally before the
        // chooser opens.
        TestSession.await(() -> count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Mine") == 1
                && count(Tables.FavoritesColumns.CONTENT_URI, null) == 1);
        click(activity, R.id.queue_fab);
        RecyclerView choose = list(shown(activity).getView(), R.id.choose_recycler, 1);
        click(row(choose, 0).itemView, R.id.choose_main_layout);
        click(activity, R.id.choose_view_recycler_next);
        // the user has playlists: the grid, "new" first, then the playlists (here rebuilt as on a rotation)
        CoreActivity rotated = recreate();
        PlaylistsGridFragment grid = (PlaylistsGridFragment) shown(rotated);
        // Two cells: the "new" cell first, then "Mine".
        RecyclerView cells = list(grid.getView(), R.id.playlist_recycler_grid, 2);
        click(row(cells, 1).itemView, R.id.playlist_grid_layout);
        awaitTimed(() -> shown(rotated) instanceof FavoritesActivity);
        // The chosen song s05 is placed before the existing s04.
        assertEquals(Arrays.asList("s05", "s04"), serverSongs(id));
        assertEquals(2, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Mine"));
    }

    @Test
    public void openOwnAndSomeoneElsesPlaylistPage() throws Exception {
        User b = new User("pl-page-b@example.com");
        String theirs = b.call("/music_sense/playlists/create", "name", "Theirs", "songs", "[{\"id\":\"s10\"},{\"id\":\"s11\"}]")
                .get("result").getAsString();
        TestSession.signIn("pl-page-a@example.com", "pw");
        new User("pl-page-a@example.com").call("/music_sense/follow", "user_id", b.id);
        createOnServer("Own", "s08", "s09");
        CoreActivity activity = start("pl-page-a@example.com");

        PlaylistPageFragment own = openOwnPlaylist(activity, "Own", 2);
        // A set is used for the own page because its songs' order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("s08", "s09")), new HashSet<>(ids(pageSongs(own))));
        // On one's own page: share shown, copy hidden, and add, edit and delete shown.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), actions(own));

        PlaylistPageFragment other = PlaylistEditJobsTest.openFromNews(activity, theirs, 2);
        assertEquals(Arrays.asList("s10", "s11"), ids(pageSongs(other)));
        // On another user's page: share and copy shown, while add, edit and delete are hidden.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE), actions(other));
    }

    /** Opens the page's action menu (its "+" button) and returns the visibility of share, copy, add, edit, delete. */
    private static List<Integer> actions(PlaylistPageFragment page) {
        ViewGroup menu = (ViewGroup) page.getView().findViewById(R.id.fab_floating_menu);
        // The menu's last child is the button that opens it.
        assertTrue(menu.getChildAt(menu.getChildCount() - 1).performClick());
        List<Integer> v = new ArrayList<>();
        for (int id : new int[]{R.id.fab_share, R.id.fab_copy_icon, R.id.fab_add_song, R.id.fab_edit_playlist, R.id.fab_delete_icon}) {
            v.add(page.getView().findViewById(id).getVisibility());
        }
        return v;
    }

    /** The cell of the playlist with a cover ("Target"), bound again as a recycled one is to the one without ("Source"), shows none. */
    private static void noCoverOnRebind(RecyclerView list, int textId, int imageId) {
        int[] at = new int[2];
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).itemView.findViewById(textId);
            // at[0] is Target's position; at[1] is the last other row that has the text view, and
            // rows without it are skipped.
            if (text != null) at[text.getText().toString().equals("Target") ? 0 : 1] = i;
        }
        RecyclerView.ViewHolder holder = row(list, at[0]);
        ImageView image = (ImageView) holder.itemView.findViewById(imageId);
        // The wait lets the cover load, so the later null result shows it was cleared rather than
        // never set.
        awaitTimed(() -> image.getDrawable() != null);
        // Target's holder is bound to the other position, as happens when a recycled holder is
        // reused.
        list.getAdapter().bindViewHolder(holder, at[1]);
        assertEquals(null, image.getDrawable());
        // Rebinding everything puts each holder back to its own row for the rest of the test.
        list.getAdapter().notifyDataSetChanged();
    }

    /** Plays the page's playlist from its header button, as playAWholePlaylist does; returns the songs. */
    static List<MusicFeed> playFromHeader(PlaylistPageFragment page) {
        click(page.getView(), R.id.playlist_play_frame_button);
        return pageSongs(page);
    }

    @Test
    public void addTheCurrentSongToAPlaylistFromThePlayer() {
        TestSession.signIn("pl-dialog@example.com", "pw");
        createOnServer("Source", "s12");
        String target = createOnServer("Target", "s13");
        // Only "Target" gets a cover, which noCoverOnRebind relies on.
        request(cb -> api().setPlaylistImageUrl(target, StubServer.baseUrl() + "/img/album/s13.png", "", cb));
        CoreActivity first = start("pl-dialog@example.com");
        openDrawerRow(first, 2);
        TestSession.await(() -> shown(first).getView().findViewById(R.id.playlist_recycle_view) != null);
        // The favourites header lists both playlists.
        noCoverOnRebind(list(shown(first).getView(), R.id.playlist_recycle_view, 2), R.id.playlist_text_item, R.id.playlist_image_item);
        playFromHeader(openOwnPlaylist(first, "Source", 1));
        assertEquals("s12", App.getPlayerController().getSelectedItem().songID);

        // The heart in the player bar opens the choose-playlist dialog.
        click(first.findViewById(R.id.core_player_frame), R.id.add_to_favourites);
        CoreActivity activity = recreate();  // the dialog rebuilt as on a rotation, over the page
        DialogChoosePlaylist dialog = (DialogChoosePlaylist) activity.getSupportFragmentManager().findFragmentByTag(DialogChoosePlaylist.TAG);
        RecyclerView cells = list(dialog.getView(), R.id.dialog_choose_recycler, 3);  // "new", then the two playlists
        noCoverOnRebind(cells, R.id.playlist_grid_text, R.id.playlist_grid_image);
        // The page under the dialog still shows its one song.
        RecyclerView page = list(shown(activity).getView(), R.id.playlist_recycler, 1);
        // The current adapter is kept, so that its later replacement shows a reload.
        RecyclerView.Adapter<?> loaded = page.getAdapter();
        // cell skips position 0, the "new" cell.
        click(cell(cells, "Target"), R.id.playlist_grid_layout);
        awaitTimed(() -> activity.getSupportFragmentManager().findFragmentByTag(DialogChoosePlaylist.TAG) == null);
        // The added song s12 is placed before Target's own s13.
        assertEquals(Arrays.asList("s12", "s13"), serverSongs(target));
        // the page's list, reloaded as the songs' table changed, still marks the song playing
        TestSession.await(() -> page.getAdapter() != loaded);
        assertTrue(((MusicFeedViewHolder) row(page, 0)).imvCover.isPlayState());
        assertEquals(1, request(cb -> api().favorites(cb, null)).getAsJsonArray("songs").size());  // the heart made it a favourite

        // the dialog's "new" cell starts a playlist with the song
        click(activity.findViewById(R.id.core_player_frame), R.id.add_to_favourites);
        DialogChoosePlaylist again = (DialogChoosePlaylist) activity.getSupportFragmentManager().findFragmentByTag(DialogChoosePlaylist.TAG);
        // Position 0 is the "new" cell.
        click(row(list(again.getView(), R.id.dialog_choose_recycler, 3), 0).itemView, R.id.playlist_grid_layout);
        assertTrue(shown(activity) instanceof PlaylistDescriptionFragment);
    }

    @Test
    public void playAWholePlaylist() {
        TestSession.signIn("pl-play@example.com", "pw");
        String id = createOnServer("Play", "s14", "s15");
        CoreActivity activity = start("pl-play@example.com");
        PlaylistPageFragment page = openOwnPlaylist(activity, "Play", 2);
        // The first page song becomes the selected item, and the playlist's id becomes the current
        // one.
        assertEquals(playFromHeader(page).get(0), App.getPlayerController().getSelectedItem());
        assertEquals(id, App.getPlayerController().getCurrentPlaylistId());
        assertTrue(App.getPlayerController().isPlaying());
        // the same button on the playing playlist pauses it
        click(page.getView(), R.id.playlist_play_frame_button);
        assertFalse(App.getPlayerController().isPlaying());
    }
}
