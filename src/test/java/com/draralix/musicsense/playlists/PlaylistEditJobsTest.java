/*
 * Runs the actions on a playlist page end to end under Robolectric against the stub server:
 * renaming with a new cover and song order, adding songs, deleting, sharing to another app,
 * copying another user's playlist, and a page left before its songs arrive. Each test signs in,
 * seeds playlists on the server, starts CoreActivity and reaches the page through openOwnPlaylist
 * or openFromNews. It then checks the server through the API client and the app's content-provider
 * tables through count and local. The player service and activity controller sit in
 * PlaylistJobsTest's static fields, which is why stopPlayer here ends the service that start
 * began. drag and touch replay a finger drag as MotionEvents, while install and share register a
 * fake share target and pick it from the share sheet.
 */
package com.draralix.musicsense.playlists;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.social.SocialJobsTest.User;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsFragment;
import com.draralix.musicsense.playlists.coverChange.EditStationSelector;
import com.draralix.musicsense.playlists.playlistEdit.PlaylistSaverFragment;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.news.NewsFavoritesPlaylistVH;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.draralix.musicsense.playlists.PlaylistJobsTest.*;
import static com.draralix.musicsense.TestSession.request;
import static com.draralix.musicsense.TestSession.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlist jobs on a playlist page; the helpers are PlaylistJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditJobsTest {

    @After
    public void stopPlayer() {
        // The @After in PlaylistJobsTest does not run for this class, so this one destroys the
        // service that start stored in the shared static field and clears it before the next test.
        stopService();
    }

    /** Social news → the playlist card someone followed made → its page, with its songs loaded from the server. */
    static PlaylistPageFragment openFromNews(CoreActivity activity, String playlistId, int songs) {
        // Drawer row 3 leads to the social screen, as the cast on the next line requires.
        openDrawerRow(activity, 3);
        SocialMainActivity social = (SocialMainActivity) shown(activity);
        // The first child fragment is taken as the news list whose recycler is read below.
        Fragment news = social.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) news.getView().findViewById(R.id.queue_recycler_view);
        // This waits for any rows rather than a set count, because the loop below scans for the
        // card it needs.
        TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View card = null;
        // The loop has no bound of its own and ends only at the first row whose holder is a
        // NewsFavoritesPlaylistVH, so the feed must hold such a card.
        for (int i = 0; card == null; i++) {
            if (row(list, i) instanceof NewsFavoritesPlaylistVH) card = row(list, i).itemView;
        }
        click(card, R.id.song_item_image_big);
        PlaylistPageFragment page = (PlaylistPageFragment) shown(activity);
        // This waits until the page's recycler holds exactly songs rows, so a wrong count stalls
        // here instead of failing later.
        list(page.getView(), R.id.playlist_recycler, songs);
        return page;
    }

    @Test
    public void editNameCoverAndSongs() {
        // Signing in first makes createOnServer create the playlist under this user; start signs
        // the same user in again.
        TestSession.signIn("pl-edit@example.com", "pw");
        String id = createOnServer("Old", "s16", "s17", "s18");
        openOwnPlaylist(start("pl-edit@example.com"), "Old", 3);
        // The rebuilt page is a new fragment, so its song list is awaited again before its order
        // is read.
        PlaylistPageFragment page = (PlaylistPageFragment) shown(recreate());  // the page, then the editor, rebuilt as on a rotation
        list(page.getView(), R.id.playlist_recycler, 3);
        // Later checks index into this captured order instead of assuming the creation order.
        List<String> was = ids(pageSongs(page));  // songs stored in the same millisecond come in any order
        click(page.getView(), R.id.fab_edit_playlist);

        // core.get() is the activity after the recreate above, and the save button starts
        // unclickable until something is edited.
        assertFalse(shown(core.get()).getView().findViewById(R.id.playlist_save_button).isClickable());  // nothing changed yet
        CoreActivity activity = recreate();
        PlaylistSaverFragment saver = (PlaylistSaverFragment) shown(activity);
        ((EditText) saver.getView().findViewById(R.id.song_item_title)).setText("New");
        // the cover: one of the songs' images from the selector
        click(saver.getView(), R.id.playlist_add_cover_view);
        // The selector is found by its tag in the activity's fragment manager, not in the saver's
        // view.
        EditStationSelector selector = (EditStationSelector) activity.getSupportFragmentManager().findFragmentByTag(EditStationSelector.TAG);
        // The selector shows one image per song, three here.
        RecyclerView images = list(selector.getView(), R.id.edit_station_image_recycler, 3);
        click(row(images, 0).itemView, R.id.edit_station_selector_image_item);
        // Row 0's image is expected to be the album URL of the page's first song, for example
        // baseUrl + "/img/album/" + was[0] + ".png".
        String image = StubServer.baseUrl() + "/img/album/" + was.get(0) + ".png";
        RecyclerView songs = list(saver.getView(), R.id.drag_recycler, 3);
        // Starting from the page order [a, b, c], moving row 2 to the top gives [c, a, b].
        drag(songs, 2, 0);  // the last to the top
        click(row(songs, 2).itemView, R.id.choose_main_layout);  // uncheck the row now shown last
        click(activity, R.id.playlist_save_button);
        // awaitTimed is used because saving returns to the page only after the app's delayed
        // steps.
        awaitTimed(() -> shown(activity) instanceof PlaylistPageFragment);

        JsonObject p = serverPlaylists().get(0).getAsJsonObject();
        assertEquals("New", p.get("name").getAsString());
        // From [c, a, b] the unchecked last row b is dropped, leaving [c, a], which is was[2] then
        // was[0].
        assertEquals(Arrays.asList(was.get(2), was.get(0)), serverSongs(id));
        // The cover is polled separately because it can reach the server after the rename and the
        // song list.
        awaitTimed(() -> image.equals(serverPlaylists().get(0).getAsJsonObject().get("image").getAsString()));
        awaitTimed(() -> image.equals(local("image", "New")));
        // The rename replaces the local rows keyed by name, so none remain under "Old" and the two
        // kept songs sit under "New".
        assertEquals(0, count(Tables.PlaylistColumns.CONTENT_URI, "name=?", "Old"));
        assertEquals(0, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Old"));
        assertEquals(2, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "New"));
    }

    /** Drags the row at from by its handle onto the row at to, as a finger would. */
    private static void drag(RecyclerView list, int from, int to) {
        View item = row(list, from).itemView, handle = item.findViewById(R.id.playlist_move_view);
        // x and y start at the handle's centre in its own coordinates. dy reaches 4 pixels short
        // of the target row's top; for example, with 100-pixel rows moving from 2 to 0 the tops
        // are 200 and 0, so dy is -204.
        int x = handle.getWidth() / 2, y = handle.getHeight() / 2, dy = row(list, to).itemView.getTop() - item.getTop() - 4;
        // Each ancestor's left and top are added until the list is reached, which turns the
        // handle's centre into the list's own coordinates. This is the frame dispatchTouchEvent on
        // the list expects, and the handle must be a descendant of the list.
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // Every event reuses this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves each go a further tenth of dy using integer division; with dy = -204, the
        // fifth move is at y - 102.
        for (int i = 1; i <= 10; i++) touch(list, down, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        // The finger lifts at the full offset, the same point as the last move.
        touch(list, down, MotionEvent.ACTION_UP, x, y + dy);
    }

    private static void touch(RecyclerView list, long down, int action, int x, int y) {
        // obtain takes the down time, the event time, the action, x, y and meta state 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        // After dispatch the event is returned to MotionEvent's pool, since nothing keeps it.
        e.recycle();
        row(list, 0);  // a layout pass after each move, with no other work in between
    }

    @Test
    public void addMoreSongsFromThePage() {
        TestSession.signIn("pl-more@example.com", "pw");
        // Both playlists hold s19; "Other" serves later as the playlist removed on the server.
        String id = createOnServer("Grow", "s19"), other = createOnServer("Other", "s19");
        // The one favourite, s20, becomes the picker's only row.
        PlaylistPageFragment page = openOwnPlaylist(start("pl-more@example.com", "s20"), "Grow", 1);
        // The favourite must reach the local table before the picker opens, so that the picker
        // shows its one row.
        TestSession.await(() -> count(Tables.FavoritesColumns.CONTENT_URI, null) == 1);
        click(page.getView(), R.id.fab_add_song);

        CoreActivity activity = recreate();  // the picker rebuilt as on a rotation
        ChooseElementsFragment choose = (ChooseElementsFragment) shown(activity);
        // In this mode the picker's next button reads the "add" label, not the one used during
        // creation.
        assertEquals(App.get().getString(R.string.choose_add_element),
                ((android.widget.TextView) choose.getView().findViewById(R.id.choose_view_recycler_next)).getText().toString());
        click(row(list(choose.getView(), R.id.choose_recycler, 1), 0).itemView, R.id.choose_main_layout);
        click(activity, R.id.choose_view_recycler_next);
        awaitTimed(() -> shown(activity) instanceof PlaylistPageFragment);
        // The added song s20 comes before the existing s19.
        assertEquals(Arrays.asList("s20", "s19"), serverSongs(id));
        assertEquals(2, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Grow"));
        list(shown(activity).getView(), R.id.playlist_recycler, 2);

        // the server refuses an addition to a playlist removed elsewhere meanwhile: the picker stays, the song is taken back
        request(cb -> api().removePlaylist(other, cb));
        click(openOwnPlaylist(activity, "Other", 1).getView(), R.id.fab_add_song);
        click(row(list(shown(activity).getView(), R.id.choose_recycler, 1), 0).itemView, R.id.choose_main_layout);
        click(activity, R.id.choose_view_recycler_next);
        // Hiding the progress view marks the end of the refused request.
        awaitTimed(() -> shown(activity).getView().findViewById(R.id.playlist_add_progress).getVisibility() == View.GONE);
        assertTrue(shown(activity) instanceof ChooseElementsFragment);
        // The local table still holds only the original s19 under "Other".
        assertEquals(1, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Other"));
    }

    @Test
    public void deleteAPlaylist() {
        TestSession.signIn("pl-delete@example.com", "pw");
        createOnServer("Gone", "s21");
        CoreActivity activity = start("pl-delete@example.com");
        PlaylistPageFragment page = openOwnPlaylist(activity, "Gone", 1);
        // This test holds one playlist only, so after the delete both local tables are checked for
        // no rows at all.
        click(page.getView(), R.id.fab_delete_icon);
        awaitTimed(() -> shown(activity) instanceof FavoritesActivity);
        assertEquals(0, serverPlaylists().size());
        assertEquals(0, count(Tables.PlaylistColumns.CONTENT_URI, null));
        assertEquals(0, count(Tables.PlaylistSongsColumns.CONTENT_URI, null));
    }

    @Test
    public void shareThroughAnotherAppWithTheCoverFile() {
        TestSession.signIn("pl-share@example.com", "pw");
        String id = createOnServer("Shared", "s22");
        // This gives "Shared" a cover on the server, while "Plain" below gets none.
        request(cb -> api().setPlaylistImageUrl(id, StubServer.baseUrl() + "/img/album/s22.png", "", cb));
        createOnServer("Plain", "s25");
        CoreActivity activity = start("pl-share@example.com");
        // the host's part: installed apps that take shared images, and the internet permission granted on install
        shadowOf(App.get()).grantPermissions(android.Manifest.permission.INTERNET);
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        // Both apps are registered to take shared images, so both appear in the share sheet.
        install(activity, chat);
        install(activity, facebook);

        Intent sent = share(activity, openOwnPlaylist(activity, "Shared", 1), chat);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is "<name> on #musicsense", a space, a newline, then baseUrl +
        // "/share/playlist/" + id.
        assertEquals("Shared on #musicsense \n" + StubServer.baseUrl() + "/share/playlist/" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the package name plus ".com.draralix.musicsense.provider", the
        // same authority the camera test checks for the FileProvider.
        assertEquals(App.get().getPackageName() + ".com.draralix.musicsense.provider", stream.getAuthority());
        // The URI's last segment names a file in the external cache, and that file must not be
        // empty.
        assertTrue(new File(activity.getExternalCacheDir(), stream.getLastPathSegment()).length() > 0);
        // a playlist without a cover goes with the app's stand-in picture
        activity.onBackPressed();
        PlaylistPageFragment plain = openOwnPlaylist(activity, "Plain", 1);
        sent = share(activity, plain, chat);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Plain on #musicsense"));
        stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(activity.getExternalCacheDir(), stream.getLastPathSegment()).length() > 0);
        // Facebook gets the link through its share dialog, which goes on at Facebook's servers: here it stops
        assertEquals("com.facebook.FacebookActivity", share(activity, plain, facebook).getComponent().getClassName());
    }

    private static void install(CoreActivity activity, ComponentName app) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // The activity is added first, and the filter is attached to it afterwards.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The page's share button → the given app in the sheet → the intent the app starts (the app's own one for plain apps). */
    private static Intent share(CoreActivity activity, PlaylistPageFragment page, ComponentName app) {
        click(page.getView(), R.id.fab_share);
        // The position in this query's result is used as the row in the share sheet, which relies
        // on the sheet listing apps in the same order.
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
        int i = 0;
        while (!apps.get(i).activityInfo.name.equals(app.getClassName())) i++;
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // performItemClick gets the position i as both position and id, and returns true only when
        // the list has an item-click listener.
        assertTrue(((AbsListView) TestSession.find(sheet, v -> v instanceof AbsListView)).performItemClick(null, i, i));
        awaitTimed(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later share call waits for a new one.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent.getAction() != null && sent.getAction().equals(Intent.ACTION_SEND)) assertEquals(app, sent.getComponent());
        return sent;
    }

    @Test
    public void copySomeoneElsesPlaylist() throws Exception {
        User b = new User("pl-copy-b@example.com");
        // The other user creates the playlist through the raw endpoint, with its songs passed as a
        // JSON array string.
        String theirs = b.call("/music_sense/playlists/create", "name", "Borrowed", "songs", "[{\"id\":\"s23\"},{\"id\":\"s24\"}]")
                .get("result").getAsString();
        String image = StubServer.baseUrl() + "/img/album/s23.png";
        b.call("/music_sense/playlists/" + theirs + "/set_image", "image", image);
        TestSession.signIn("pl-copy-a@example.com", "pw");
        // The signed-in user follows the other user, so that user's playlist appears in the social
        // news.
        new User("pl-copy-a@example.com").call("/music_sense/follow", "user_id", b.id);
        CoreActivity activity = start("pl-copy-a@example.com");
        PlaylistPageFragment page = openFromNews(activity, theirs, 2);

        click(page.getView(), R.id.fab_copy_icon);  // the first copy asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait covers both the new playlist and its cover, which can reach the server later.
        awaitTimed(() -> serverPlaylists().size() == 1
                && image.equals(serverPlaylists().get(0).getAsJsonObject().get("image").getAsString()));
        JsonObject copy = serverPlaylists().get(0).getAsJsonObject();
        assertEquals("Borrowed", copy.get("name").getAsString());
        assertEquals(Arrays.asList("s23", "s24"), serverSongs(copy.get("id").getAsString()));
        // Copying also puts the two songs into the local favourites table.
        awaitTimed(() -> count(Tables.FavoritesColumns.CONTENT_URI, null) == 2);
        assertEquals(2, count(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name=?", "Borrowed"));
        awaitTimed(() -> image.equals(local("image", "Borrowed")));

        Object dialog = ShadowDialog.getLatestDialog();
        click(page.getView(), R.id.fab_copy_icon);  // later copies go straight on
        // Comparing by identity shows that no new dialog was opened for the second copy.
        assertTrue(dialog == ShadowDialog.getLatestDialog());
        awaitTimed(() -> serverPlaylists().size() == 2);
        JsonArray all = serverPlaylists();
        // Both copies carry the name "Borrowed".
        assertEquals(all.get(0).getAsJsonObject().get("name"), all.get(1).getAsJsonObject().get("name"));
        click(page.getView(), R.id.item_like_layout);  // a like of the original leaves the copies' counts alone
        // local reads the first local row named "Borrowed", whose like count stays "0".
        assertEquals("0", local("likes_count", "Borrowed"));
    }

    @Test
    public void pageTappedAndLeftBeforeItsSongsCome() {
        TestSession.signIn("pl-early@example.com", "pw");
        // The playlist is built by hand so its page can be opened directly, without waiting for
        // any list.
        Playlist early = Playlist.createInstance();
        early.id = createOnServer("Early", "s29");
        early.name = "Early";
        CoreActivity activity = start("pl-early@example.com");
        UserProfilePreference.writeMessageCopyShown();  // a copy goes straight on
        // Starting the page directly sends the song request, and executePendingTransactions below
        // only attaches the page.
        PlaylistPageFragment.start(activity, early, false, "");
        activity.getSupportFragmentManager().executePendingTransactions();  // the songs asked for, no reply yet
        // performClick returns true because a listener is set, even though the copy has nothing to
        // act on.
        assertTrue(activity.findViewById(R.id.fab_copy_icon).performClick());  // nothing to copy yet
        activity.onBackPressed();
        assertEquals(1, serverPlaylists().size());  // meanwhile the reply comes to the page left
        // Going back from a page opened this way lands on QueueActivity.
        assertTrue(shown(activity) instanceof QueueActivity);
        // with the session gone the songs never come: edit and add have none to work on
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        PlaylistPageFragment.start(activity, early, false, "");
        click(activity, R.id.fab_edit_playlist);
        click(activity, R.id.fab_add_song);
        // Neither tap moved away from the page, because there were no songs for the edit or add
        // screens.
        assertTrue(shown(activity) instanceof PlaylistPageFragment);
    }

    @Test
    public void shareWaitsForItsCoverThroughAGarbageCollection() {
        TestSession.signIn("pl-share-gc@example.com", "pw");
        // The cover URL is set on the server and later dropped from Picasso's cache.
        String id = createOnServer("Kept", "s26"), cover = StubServer.baseUrl() + "/img/album/s26.png";
        request(cb -> api().setPlaylistImageUrl(id, cover, "", cb));
        CoreActivity activity = start("pl-share-gc@example.com");
        shadowOf(App.get()).grantPermissions(android.Manifest.permission.INTERNET);
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        install(activity, chat);
        PlaylistPageFragment page = openOwnPlaylist(activity, "Kept", 1);
        // the page's cover has left the memory cache (other pictures took its place)
        Picasso.with(App.get()).invalidate(cover);
        click(page.getView(), R.id.fab_share);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // This test installs only the chat app, and it is taken at sheet position 0.
        assertTrue(((AbsListView) TestSession.find(sheet, v -> v instanceof AbsListView)).performItemClick(null, 0, 0));
        // the memory is collected while the cover loads
        awaitTimed(() -> {
            // Each poll asks for a garbage collection before checking, so a collection happens
            // while the cover is still loading.
            System.gc();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // The started intent must still reach the chat app after the collections.
        assertEquals(chat, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
