package com.draralix.musicsense.social;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Interceptor;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.events.EventUpdateListActions;
import com.draralix.musicsense.events.UserNewsEventAdd;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.social.likePage.LikePageDialog;
import com.draralix.musicsense.social.news.NewsAdapter;
import com.draralix.musicsense.songpage.SongFragment;
import com.draralix.musicsense.views.CoverImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The social jobs (news, actions, find friends, follow, user page, social likes, song page), as user A. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /** A user acting through the stub server's API with a cookie of its own (not the app's store). */
    public static final class User {
        String cookie;
        public String id;

        public User(String email) throws Exception {
            id = call("/users/sign_in", "email", email, "password", "pw").get("id").getAsString();
        }

        public JsonObject call(String path, String... kv) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            assertTrue(path + " " + body, c.getResponseCode() < 400);
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        }

        JsonObject song(String ownerId, int index) throws Exception {
            return call("/music_sense/profile/" + ownerId + "/favorites").getAsJsonObject("result")
                    .getAsJsonArray("songs").get(index).getAsJsonObject();
        }

        JsonObject playlist(String ownerId) throws Exception {
            return call("/music_sense/playlists", "user_id", ownerId).getAsJsonArray("items").get(0).getAsJsonObject();
        }

        boolean follows(String userId) throws Exception {
            return call("/music_sense/following/me").get("items").toString().contains("\"" + userId + "\"");
        }
    }

    private User a, b;
    private CoreActivity activity;


    /**
     * B (named) favourites songs s01..s{favs}, then makes a playlist of s01, s02; A signs in and starts the app
     * (with the player service as BaseActivity's start makes it).
     */
    private void users(String tag, int favs, boolean aFollowsB) throws Exception {
        b = new User(tag + "-b@social.example.com");
        b.call("/users/info/update", "name", "Bee " + tag);
        for (int i = 1; i <= favs; i++) b.call("/musicfeed/favorites/add", "song_id", String.format("s%02d", i));
        b.call("/music_sense/playlists/create", "name", "Mix " + tag, "songs", "[{\"id\":\"s01\"},{\"id\":\"s02\"}]");
        a = new User(tag + "-a@social.example.com");
        a.call("/users/info/update", "name", "Ay " + tag);
        if (aFollowsB) a.call("/music_sense/follow", "user_id", b.id);
        TestSession.startPlayer();
        activity = TestSession.signedInCore(tag + "-a@social.example.com", "pw");
    }

    private Fragment shown() {
        return TestSession.shown(activity);
    }

    /** The page fragment of a pager held by a parent fragment. */
    private static Fragment page(Fragment parent, int pagerId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    private Fragment openRow(int position) {
        return clickDrawerRow(activity, position);
    }

    /** The list of a page once it holds count rows, laid out tall enough to show them all. */
    private static RecyclerView list(Fragment page, int count) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.queue_recycler_view);
        TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return TestSession.rowOfAll(list, position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The news page (drawer row 3) once it shows count items. */
    private RecyclerView news(int count) {
        return list(page(openRow(3), R.id.tabs_view_pager, 0), count);
    }

    /** A tap, then the main looper runs (Butter Knife's listeners take a tap again only once it has). */
    private static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View v, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
    }

    /** On a device west of UTC, so the first page's cursor (now, in UTC) must not lag behind the newest items. */
    @Test
    public void newsShowsFriendsFavouritesAndPlaylistsPaged() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            users("news", 22, true);
            Fragment news = page(openRow(3), R.id.tabs_view_pager, 0);
            RecyclerView list = list(news, 20);
            // newest first: the playlist, then the favourites from the last added
            assertEquals("Mix news", text(row(list, 0), R.id.song_item_title));
            assertEquals("Bee news", text(row(list, 1), R.id.news_user_name_text));
            // pulling up past the end loads the next page
            drag(news.getView().findViewById(R.id.refresh_layout), 900, 850, 700, 500, 500);
            list(news, 23);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void actionsShowFollowersAndLikesAndOpeningThemClearsTheBadge() throws Exception {
        users("actions", 1, false);
        // B follows A, then likes A's favourite song
        a.call("/musicfeed/favorites/add", "song_id", "s01");
        b.call("/music_sense/follow", "user_id", a.id);
        b.call("/music_sense/favorites/songs/like", "song_id", "s01", "user_id", a.id);
        UserProfilePreference.increaseNotifFriends();
        UserProfilePreference.increaseNotifLikes();
        RecyclerView list = (RecyclerView) page(openRow(4), R.id.tabs_view_pager, 1).getView().findViewById(R.id.queue_recycler_view);
        // (older items of users who joined through Facebook, which everyone is shown, may follow)
        TestSession.await(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(0, UserProfilePreference.getNotifFriends() + UserProfilePreference.getNotifLikes());
        assertEquals("Bee actions", text(row(list, 1), R.id.user_item_title));
        // the liked song's cover opens its page
        assertEquals("Bee actions", text(row(list, 0), R.id.user_item_title));
        click(row(list, 0).findViewById(R.id.action_like_image));
        assertTrue(shown() instanceof SongFragment);
        assertEquals("Gravel Hymn", activity.title.getText().toString());
        // back on the actions page (its items kept), an item added at the top is shown
        activity.onBackPressed();
        NewsAdapter actions = (NewsAdapter) list(page(shown(), R.id.tabs_view_pager, 1), list.getAdapter().getItemCount()).getAdapter();
        int count = actions.getItemCount();
        EventBus.getDefault().post(new UserNewsEventAdd(NewsModel.createNewsModel(UserProfilePreference.toUserProfile(), actions.getContents().get(0).song)));
        assertEquals(count + 1, actions.getItemCount());

        // B likes two playlists of A's, the newer without a cover; reloaded, the covered row's holder
        // taken for the bare one drops the cover it showed
        String covered = a.call("/music_sense/playlists/create", "name", "Covered").get("result").getAsString();
        a.call("/music_sense/playlists/" + covered + "/set_image", "image", StubServer.baseUrl() + "/img/album/s01.png");
        String bare = a.call("/music_sense/playlists/create", "name", "Bare").get("result").getAsString();
        b.call("/music_sense/playlists/like", "id", covered);
        b.call("/music_sense/playlists/like", "id", bare);
        EventBus.getDefault().post(new EventUpdateListActions());
        TestSession.await(() -> actions.getContents().get(1).playlist != null);
        RecyclerView.ViewHolder holder = TestSession.rowOfAll(
                (RecyclerView) page(shown(), R.id.tabs_view_pager, 1).getView().findViewById(R.id.queue_recycler_view), 1);
        ImageView cover = (ImageView) holder.itemView.findViewById(R.id.action_like_image);
        TestSession.await(() -> cover.getDrawable() != null);
        Drawable shown = cover.getDrawable();
        actions.onBindViewHolder(holder, 0);
        assertTrue(shown != cover.getDrawable());
    }

    /** Whether the app's FollowingUsers table holds the user. */
    private boolean followed(String id) {
        try (Cursor c = activity.getContentResolver().query(Tables.FollowingColumns.CONTENT_URI, null, "id=?", new String[]{id}, null)) {
            return c.getCount() == 1;
        }
    }

    /** Find friends (suggestions, then a search), then follow and unfollow from a row and from the user page. */
    @Test
    public void findFriendsSuggestsSearchesAndFollowsFromARowAndFromTheUserPage() throws Exception {
        users("find", 1, false);
        // A follows C, who follows B: B is the first suggestion
        User c = new User("find-c@social.example.com");
        a.call("/music_sense/follow", "user_id", c.id);
        c.call("/music_sense/follow", "user_id", b.id);
        Fragment search = page(openRow(5), R.id.tabs_view_pager, 2);
        RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.queue_recycler_view);
        TestSession.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Bee find", text(row(list, 0), R.id.user_item_title));
        EditText field = (EditText) search.getView().findViewById(R.id.search_user_edit_text);
        RecyclerView.Adapter suggestions = list.getAdapter();
        field.setText("bee find");
        TestSession.await(() -> list.getAdapter() != suggestions);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bee find", text(row(list, 0), R.id.user_item_title));
        // one letter sends no search
        RecyclerView.Adapter shown = list.getAdapter();
        field.setText("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown == list.getAdapter());

        View button = row(list, 0).findViewById(R.id.social_search_follow_btn);
        click(button);
        TestSession.await(() -> a.follows(b.id) && followed(b.id) && App.getSocialGenerator().isFriend(b.id));
        click(button);
        TestSession.await(() -> !a.follows(b.id) && !followed(b.id) && !App.getSocialGenerator().isFriend(b.id));
        // the row opens the user's page, whose button follows again
        click(row(list, 0));
        Fragment user = shown();
        assertTrue(user instanceof UserNewActivity);
        click(user.getView().findViewById(R.id.social_follow_button));
        TestSession.await(() -> a.follows(b.id));
        activity.onBackPressed();
        View page = page(shown(), R.id.tabs_view_pager, 2).getView();
        EditText searchField = (EditText) page.findViewById(R.id.search_user_edit_text);
        View progress = page.findViewById(R.id.recycler_load_progress);
        RecyclerView results = (RecyclerView) page.findViewById(R.id.queue_recycler_view);
        // a search stopped by a newer one ends quietly: the newer one's progress stays until its reply
        Semaphore[] held = {new Semaphore(0), new Semaphore(0)};
        AtomicInteger sent = new AtomicInteger(), ended = new AtomicInteger();
        Thread[] first = new Thread[1];
        Interceptor hold = chain -> {
            int n = chain.request().urlString().endsWith("/users/search") ? sent.getAndIncrement() : 2;
            if (n == 0) first[0] = Thread.currentThread();
            try {
                if (n < 2) held[n].acquireUninterruptibly();
                return chain.proceed(chain.request());
            } finally {
                if (n == 0) ended.incrementAndGet();
            }
        };
        App.getHttpClient().interceptors().add(hold);
        try {
            searchField.setText("bee");
            TestSession.await(() -> sent.get() == 1);
            searchField.setText("bee find");
            TestSession.await(() -> sent.get() == 2);
            held[0].release();
            TestSession.await(() -> ended.get() == 1 && first[0].getState() == Thread.State.WAITING);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, progress.getVisibility());
            held[1].release();
            TestSession.await(() -> progress.getVisibility() == View.GONE && results.getAdapter().getItemCount() == 1);
        } finally {
            App.getHttpClient().interceptors().remove(hold);
            held[0].release();
            held[1].release();
        }
        // with the session gone a search fails: the list comes back from behind the progress bar, and the user is told
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        int toasts = ShadowToast.shownToastCount();
        searchField.setText("cee");
        TestSession.await(() -> results.getVisibility() == View.VISIBLE
                && progress.getVisibility() == View.GONE && ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void userPageShowsFavouritesFollowingAndFollowers() throws Exception {
        users("page", 3, true);
        User c = new User("page-c@social.example.com");
        c.call("/users/info/update", "name", "Cee page");
        b.call("/music_sense/follow", "user_id", c.id);
        click(row(news(4), 1).findViewById(R.id.news_header));
        Fragment user = shown();
        assertTrue(user instanceof UserNewActivity);
        TestSession.await(() -> "Bee page".equals(((TextView) user.getView().findViewById(R.id.social_title)).getText().toString()));
        // favourites: a header, the playlists row and the three songs; the follow lists: a header and the user
        assertEquals("Gravel Hymn", text(row(list(page(user, R.id.view_pager, 0), 5), 4), R.id.song_item_title));
        assertEquals("Cee page", text(row(list(page(user, R.id.view_pager, 1), 2), 1), R.id.user_item_title));
        assertEquals("Ay page", text(row(list(page(user, R.id.view_pager, 2), 2), 1), R.id.user_item_title));
    }

    /**
     * Failed requests end the loading: the tabs of a user page the server has no user for (an account gone
     * since), telling why; then, with the session gone, the news and a song's likes.
     */
    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        users("gone", 1, false);
        UserNewActivity.start(activity, "gone-user");
        Fragment user = shown();
        for (int tab = 0; tab < 3; tab++) {
            View progress = page(user, R.id.view_pager, tab).getView().findViewById(R.id.recycler_load_progress);
            TestSession.await(() -> progress.getVisibility() == View.GONE);
        }
        assertNotNull(getTextOfLatestToast());
        // with the session gone, the news and a song's likes end their loading too
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        View news = page(openRow(3), R.id.tabs_view_pager, 0).getView();
        TestSession.await(() -> news.findViewById(R.id.recycler_load_progress).getVisibility() == View.GONE
                && news.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);
        LikePageDialog likes = LikePageDialog.create("s01");
        likes.show(activity.getSupportFragmentManager(), LikePageDialog.TAG);
        TestSession.await(() -> likes.getView().findViewById(R.id.recycler_load_progress).getVisibility() == View.GONE);
    }

    /** Social likes on the news: a friend's song (row 1), then the friend's playlist (row 0). */
    @Test
    public void socialLikeAndUnlikeAFriendsSongAndPlaylist() throws Exception {
        users("likes", 1, true);
        RecyclerView list = news(2);
        View like = row(list, 1).findViewById(R.id.item_like_layout);
        click(like);
        TestSession.await(() -> a.song(b.id, 0).get("social_liked").getAsBoolean());
        assertEquals("1", text(row(list, 1), R.id.item_like_count));
        click(like);
        TestSession.await(() -> !a.song(b.id, 0).get("social_liked").getAsBoolean());

        View likeList = row(list, 0).findViewById(R.id.item_like_layout);
        click(likeList);
        TestSession.await(() -> a.playlist(b.id).get("social_liked").getAsBoolean());
        assertEquals("1", text(row(list, 0), R.id.item_like_count));
        click(likeList);
        TestSession.await(() -> !a.playlist(b.id).get("social_liked").getAsBoolean());
    }

    @Test
    public void playAFriendsPlaylistFromTheNews() throws Exception {
        users("playlist", 3, true);
        b.call("/music_sense/playlists/create", "name", "Two playlist", "songs", "[{\"id\":\"s01\"}]");
        RecyclerView list = news(5);
        View card = row(list, 0).findViewById(R.id.song_item_root);
        click(card);
        TestSession.await(() -> App.getPlayerController().getSelectedItem() != null);
        assertEquals("s01", App.getPlayerController().getSelectedItem().songID);
        assertTrue(App.getPlayerController().isPlaying());
        // a second tap on the playing playlist pauses it
        click(card);
        assertFalse(App.getPlayerController().isPlaying());
        // its row, recycled for the other playlist, no longer shows this one's playing
        RecyclerView.ViewHolder holder = TestSession.rowOfAll(list, 0);
        ((NewsAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
        App.getPlayerController().togglePlayPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.getPlayerController().isPlaying());
        assertFalse(((CoverImageButton) holder.itemView.findViewById(R.id.song_item_image)).isPlayState());
    }

    @Test
    public void songPageOpensFromTheNewsAndPlays() throws Exception {
        users("songpage", 1, true);
        click(row(news(2), 1).findViewById(R.id.song_item_image_big));
        Fragment song = shown();
        assertTrue(song instanceof SongFragment);
        assertEquals("Gravel Hymn", activity.title.getText().toString());
        click(((CoverImageButton) song.getView().findViewById(R.id.song_item_image)).getButton());
        assertEquals("s01", App.getPlayerController().getSelectedItem().songID);
        assertTrue(App.getPlayerController().isPlaying());
    }

    @Test
    public void songPageIsMadeAgainWithItsSongAfterTheScreenTurns() throws Exception {
        users("songturn", 1, true);
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class).setup();
        activity = core.get();
        click(row(news(2), 1).findViewById(R.id.song_item_image_big));
        assertTrue(shown() instanceof SongFragment);
        core.recreate();
        activity = core.get();
        assertTrue(shown() instanceof SongFragment);
        assertEquals("Gravel Hymn", activity.title.getText().toString());
    }
}
