// Part of the stand-in for the app's backend, which can't be had here: the in-memory state and the
// logic that computes each JSON answer from the request it was sent. StubServer serves it over HTTP.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import stubserver.Catalogue.Song;

final class Backend {

    /** An error reply: the client gets {"error": code}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    /** One call: method, path below /api, query and form values, session token in; new session token out. */
    static final class Req {
        String method, path, token, newToken;
        Map<String, String> a;
    }

    static final String NEWS_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    static final String NO_SUCH_USER = "no-such-user";
    static final String[] PROFILE = {"name", "first_name", "last_name", "gender", "language", "location",
            "picture", "birth_date", "birth_year"};
    static final List<String> NEWS_TYPES = Arrays.asList("FOLLOW", "FAVOURITE", "FACEBOOK_REGISTRATION",
            "PLAYLIST", "NEW_FOLLOWER", "LIKE_SONG", "LIKE_PLAYLIST");
    static final int FAVORITES_LIMIT = 1000;

    final class User {
        final String id = "u" + next();
        final long registered = now();
        String email, password, fb;
        final Map<String, String> p = new HashMap<>();
        final LinkedList<Song> favs = new LinkedList<>();
        int favRevision;
        final Set<String> following = new LinkedHashSet<>(), pushTokens = new LinkedHashSet<>();
        final Map<String, Boolean> liked = new HashMap<>();
        final List<String[]> events = new ArrayList<>();
        final LinkedList<Feed> feeds = new LinkedList<>();
        JsonArray collection = new JsonArray();

        User() {
            for (String k : PROFILE) p.put(k, "");
            users.put(id, this);
        }
    }

    static final class Feed {
        String id, owner, type, query, artist, album, title, genre, context;
        long created;
        List<Song> songs;
    }

    final class Playlist {
        final String id = "p" + next(), owner;
        final long created = now();
        String name, description, image = "";
        int revision = 1;
        List<Song> songs;
        final Set<String> likers = new LinkedHashSet<>();

        Playlist(String owner) {
            this.owner = owner;
        }
    }

    static final class News {
        long time;
        String type, user, target, song, playlist;
    }

    final String base;
    final Catalogue cat;
    private int seq;
    private long lastTime;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Feed> feeds = new HashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final Map<String, Set<String>> songLikes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, List<Integer>> ratings = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();

    Backend(String base, Catalogue cat) {
        this.base = base;
        this.cat = cat;
    }

    JsonObject call(Req r) {
        Map<String, String> a = r.a;
        String path = r.path;
        switch (path) {
            case "/users/sign_in": return signIn(r);
            case "/users/reset_password": return resetPassword(arg(a, "email"));
            case "/oauthfbapi/login": return facebook(r);
        }
        String[] s = path.substring(1).split("/");
        if (s.length == 3 && s[0].equals("share") && s[1].equals("playlist")) {
            Playlist p = playlist(s[2]);
            return o("result", playlist(p, null), "songs", songs(p.songs, null, users.get(p.owner)));
        }
        User me = r.token == null ? null : users.get(sessions.get(r.token));
        if (me == null) throw new Fail(401, "not-signed-in");
        boolean delete = "DELETE".equals(r.method);
        switch (path) {
            case "/users/info": return info(me);
            case "/users/info/update": return updateUser(me, a);
            case "/users/info/update/picture_base64": return updatePicture(me, arg(a, "picture"));
            case "/musicfeed/generate": return generate(me, a, false);
            case "/musicfeed/catch_wave": return generate(me, a, true);
            case "/musicfeed/suggest": return suggest(arg(a, "q"), num(a, "limit", 30), !"false".equals(a.get("tracksEnabled")));
            case "/musicfeed/v2/feeds": return history(me, a);
            case "/musicfeed/music_collection":
                me.collection = JsonParser.parseString(arg(a, "tracks")).getAsJsonArray();
                return o("result", me.collection.size());
            case "/musicfeed/like": case "/musicfeed/dislike": case "/musicfeed/played": case "/musicfeed/skip":
                return listeningEvent(me, s[1], a);
            case "/musicfeed/favorites":
                // the client's revision, when it is the current one, means it has the list already
                return o("limit", FAVORITES_LIMIT, "revision", me.favRevision,
                        "songs", num(a, "revision", -1) == me.favRevision ? new JsonArray() : songs(me.favs, me, me));
            case "/musicfeed/favorites/add": return favorite(me, song(arg(a, "song_id")), true);
            case "/musicfeed/favorites/remove": return favorite(me, song(arg(a, "song_id")), false);
            case "/musicfeed/favorites/users": return favoriteUsers(me, song(arg(a, "song_id")), a, false);
            case "/musicfeed/favorites/top_users": return favoriteUsers(me, song(arg(a, "song_id")), a, true);
            case "/music_sense/follow": return follow(me, user(arg(a, "user_id"), me), true);
            case "/music_sense/unfollow": return follow(me, user(arg(a, "user_id"), me), false);
            case "/music_sense/users/search": return searchUsers(arg(a, "q"), num(a, "limit", 25));
            case "/music_sense/users/suggest_following": return suggestUsers(me, num(a, "limit", 25));
            case "/music_sense/social_news": return socialNews(me, a);
            case "/music_sense/playlists": return playlists(me, user(arg(a, "user_id"), me), a);
            case "/music_sense/playlists/create": return createPlaylist(me, a);
            case "/music_sense/playlists/like": return likePlaylist(me, playlist(arg(a, "id")), delete);
            case "/music_sense/favorites/songs/like":
                return likeSong(me, song(arg(a, "song_id")), user(arg(a, "user_id"), me), delete);
            case "/music_sense/feed_rating": return rate(arg(a, "feed_id"), num(a, "rating", 0));
            case "/music_sense/feedback":
                feedback.add(a);
                return o("result", feedback.size());
            case "/music_sense/gcm_add_token":
                if (arg(a, "token") != null) me.pushTokens.add(a.get("token"));
                return o("result", me.pushTokens.size());
            case "/music_sense/gcm_delete_token":
                return o("result", me.pushTokens.remove(a.get("token")));
        }
        if (s.length == 3 && s[0].equals("musicfeed") && s[2].equals("songs")) return feedSongs(me, s[1], a);
        if (s[0].equals("music_sense") && s.length >= 3) {
            if (s[1].equals("profile") && s.length == 3) return o("result", profile(user(s[2], me)));
            if (s[1].equals("profile") && s.length == 4 && s[3].equals("favorites")) {
                User u = user(s[2], me);
                return o("result", o("songs", songs(u.favs, me, u)));
            }
            if (s[1].equals("following") || s[1].equals("followers")) return follows(user(s[2], me), s[1].equals("following"));
            if (s[1].equals("playlists") && s.length == 4) return playlist(me, playlist(s[2]), s[3], a);
        }
        throw new Fail(404, "unknown-endpoint");
    }

    // ---- accounts

    private JsonObject signIn(Req r) {
        String email = email(arg(r.a, "email")), password = String.valueOf(r.a.get("password"));
        User u = null;
        for (User x : users.values()) if (email.equals(x.email)) u = x;
        if (u == null) {  // a new e-mail registers
            u = new User();
            u.email = email;
            u.password = password;
        } else if (!password.equals(u.password)) {
            throw new Fail(401, "wrong-password");
        }
        r.newToken = session(u);
        return info(u);
    }

    private JsonObject resetPassword(String email) {
        email = email(email);
        for (User u : users.values()) if (email.equals(u.email)) return o("result", "sent", "email", email);
        throw new Fail(404, NO_SUCH_USER);
    }

    /** The access token stands for the Facebook account: a token seen before signs in its user, a new one registers. */
    private JsonObject facebook(Req r) {
        String token = arg(r.a, "access_token");
        if (token == null) throw new Fail(400, "invalid-token");
        User u = null;
        for (User x : users.values()) if (token.equals(x.fb)) u = x;
        if (u == null) {
            u = new User();
            u.fb = token;
            news("FACEBOOK_REGISTRATION", u.id, null, null, null);
        }
        r.newToken = session(u);
        return info(u);
    }

    private static String email(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "invalid-email");
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    /** The first cookie of the session's name that names a live session. */
    String token(List<String> cookieHeaders) {
        if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split("[;,]")) {
            int eq = c.indexOf('=');
            String v = eq < 0 ? null : c.substring(eq + 1).trim().replace("\"", "");
            if (eq > 0 && c.substring(0, eq).trim().equalsIgnoreCase(StubServer.COOKIE) && sessions.containsKey(v)) return v;
        }
        return null;
    }

    private JsonObject info(User u) {
        return o("id", u.id, "is_admin", false, "name", u.p.get("name"), "email", u.email == null ? "" : u.email,
                "registration_date", date(DATE, u.registered), "files_size_limit", 0, "tariff_files_size_limit", 0,
                "unspent_cents", 0, "invites_remaining", 0, "user_specific_free_tariff_limit", 0);
    }

    private JsonObject updateUser(User me, Map<String, String> a) {
        for (String k : PROFILE) {
            if (!k.equals("picture") && a.containsKey(k)) me.p.put(k, "null".equals(a.get(k)) ? "" : a.get(k));
        }
        return o("result", profile(me));
    }

    private JsonObject updatePicture(User me, String base64) {
        me.p.put("picture", base64 == null ? "" : upload(base64));
        return o("result", base64 == null ? null : me.p.get("picture"));
    }

    /** Keeps an uploaded JPEG (Base64, line breaks allowed) and returns its public URL. */
    private String upload(String base64) {
        try {
            String key = "up/" + next() + ".jpg";
            uploads.put(key, Base64.getMimeDecoder().decode(base64));
            return base + "/img/" + key;
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "invalid-image");
        }
    }

    // ---- feeds

    /** Orders the whole catalogue for the seed (or, for a wave, the user's favourite genres and artists), shuffled within equal scores. */
    private JsonObject generate(User me, Map<String, String> a, boolean wave) {
        Feed f = new Feed();
        f.id = "f" + next();
        f.owner = me.id;
        f.created = now();
        f.context = a.get("context");
        f.type = wave ? "DEFAULT" : arg(a, "type") == null ? "DEFAULT" : a.get("type");
        if (!wave) {
            f.artist = arg(a, "artist");
            f.album = arg(a, "album");
            f.title = arg(a, "title");
            f.genre = arg(a, "genre");
            f.query = query(f);
        }
        Set<String> genres = new HashSet<>(), artists = new HashSet<>();
        for (Song s : cat.songs) {
            if (me.favs.contains(s) || Boolean.TRUE.equals(me.liked.get(s.id))) {
                genres.add(s.genre);
                artists.add(s.artist);
            }
        }
        List<Song> list = new ArrayList<>(cat.songs);
        Collections.shuffle(list, new Random());
        Map<Song, Integer> score = new HashMap<>();
        for (Song s : list) {
            int v = wave ? (genres.contains(s.genre) ? 2 : 0) + (artists.contains(s.artist) ? 1 : 0)
                    : (same(f.title, s.title) ? 8 : 0) + (same(f.artist, s.artist) ? 4 : 0)
                    + (same(f.album, s.album) ? 4 : 0) + (same(f.genre, s.genre) ? 2 : 0);
            Boolean liked = me.liked.get(s.id);
            score.put(s, v + (liked == null ? 0 : liked ? 1 : -100));
        }
        list.sort((x, y) -> score.get(y) - score.get(x));
        f.songs = list;
        feeds.put(f.id, f);
        me.feeds.addFirst(f);
        return o("result", f.id);
    }

    private static String query(Feed f) {
        switch (f.type) {
            case "TRACK": return f.title == null ? null : f.title + (f.artist == null ? "" : " (" + f.artist + ")");
            case "ARTIST": return f.artist;
            case "ALBUM": return f.album;
            case "GENRE": return f.genre;
        }
        StringBuilder q = new StringBuilder();
        for (String v : new String[]{f.artist, f.album, f.title, f.genre}) {
            if (v != null) q.append(q.length() > 0 ? " - " : "").append(v);
        }
        return q.length() > 0 ? q.toString() : null;
    }

    private JsonObject feedSongs(User me, String id, Map<String, String> a) {
        Feed f = feeds.get(id);
        if (f == null) throw new Fail(404, "no-such-feed");
        return o("totalCount", f.songs.size(), "items", songs(page(f.songs, a, 20), me, me));
    }

    private JsonObject history(User me, Map<String, String> a) {
        JsonArray out = new JsonArray();
        for (Feed f : page(me.feeds, a, Integer.MAX_VALUE)) {
            out.add(o("id", f.id, "type", f.type, "query", f.query, "artist", f.artist, "album", f.album,
                    "title", f.title, "genre", f.genre, "date", date(DATE, f.created)));
        }
        return o("result", out);
    }

    private JsonObject suggest(String q, int limit, boolean tracks) {
        List<Map<String, JsonObject>> groups = new ArrayList<>();
        for (int i = 0; i < 4; i++) groups.add(new LinkedHashMap<>());
        String needle = q == null ? null : q.toLowerCase(Locale.ROOT);
        for (Song s : q == null ? Collections.<Song>emptyList() : cat.songs) {
            if (has(s.artist, needle)) groups.get(0).put(s.artist, o("type", "ARTIST", "artist", s.artist));
            if (has(s.album, needle)) groups.get(1).put(s.album, o("type", "ALBUM", "album", s.album, "artist", s.artist));
            if (has(s.genre, needle)) groups.get(2).put(s.genre, o("type", "GENRE", "genre", s.genre));
            if (tracks && has(s.title, needle)) {
                groups.get(3).put(s.id, o("type", "TRACK", "title", s.title, "artist", s.artist, "album", s.album, "genre", s.genre));
            }
        }
        JsonArray items = new JsonArray();
        for (Map<String, JsonObject> g : groups) for (JsonObject j : g.values()) if (items.size() < limit) items.add(j);
        return o("items", items);
    }

    private JsonObject listeningEvent(User me, String event, Map<String, String> a) {
        String song = arg(a, "song_id");
        me.events.add(new String[]{event, song, arg(a, "feed_id"), a.get("position"), a.get("context"), date(DATE, now())});
        if (song != null && (event.equals("like") || event.equals("dislike"))) me.liked.put(song, event.equals("like"));
        return o("event", event, "song_id", song, "events_count", me.events.size());
    }

    private JsonObject rate(String feedId, int rating) {
        if (rating < 1 || rating > 5) throw new Fail(400, "invalid-rating");
        List<Integer> r = ratings.computeIfAbsent(String.valueOf(feedId), k -> new ArrayList<>());
        r.add(rating);
        double sum = 0;
        for (int x : r) sum += x;
        return o("feed_id", feedId, "ratings_count", r.size(), "average", sum / r.size());
    }

    // ---- favourites and likes

    private JsonObject favorite(User me, Song s, boolean add) {
        if (add && !me.favs.contains(s)) {
            if (me.favs.size() >= FAVORITES_LIMIT) throw new Fail(403, "favorites-limit");
            me.favs.addFirst(s);
            me.favRevision++;
            news("FAVOURITE", me.id, null, s.id, null);
        } else if (!add && me.favs.remove(s)) {
            me.favRevision++;
            unnews("FAVOURITE", me.id, null, s.id, null);
        }
        return o("revision", me.favRevision, "favorites_count", me.favs.size());
    }

    /** Users whose favourites hold the song; the top ones are those the caller follows first. */
    private JsonObject favoriteUsers(User me, Song s, Map<String, String> a, boolean top) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.favs.contains(s)) list.add(u);
        if (top) list.sort((x, y) -> Boolean.compare(me.following.contains(y.id), me.following.contains(x.id)));
        return o("totalCount", list.size(), "items", profiles(page(list, a, top ? 5 : 20)));
    }

    private JsonObject likeSong(User me, Song s, User owner, boolean unlike) {
        Set<String> likers = songLikes.computeIfAbsent(owner.id + "\t" + s.id, k -> new LinkedHashSet<>());
        if (unlike && likers.remove(me.id)) unnews("LIKE_SONG", me.id, owner.id, s.id, null);
        else if (!unlike && likers.add(me.id)) news("LIKE_SONG", me.id, owner.id, s.id, null);
        return o("social_liked", likers.contains(me.id), "social_likes_count", likers.size());
    }

    // ---- social graph and news

    private JsonObject follow(User me, User u, boolean follow) {
        if (u == me) throw new Fail(400, "cannot-follow-self");
        if (!follow && me.following.remove(u.id)) {
            unnews("FOLLOW", me.id, u.id, null, null);
            unnews("NEW_FOLLOWER", me.id, u.id, null, null);
        } else if (follow && me.following.add(u.id)) {
            news("FOLLOW", me.id, u.id, null, null);
            news("NEW_FOLLOWER", me.id, u.id, null, null);
        }
        return o("user_id", u.id, "following", me.following.contains(u.id), "following_count", me.following.size());
    }

    private JsonObject follows(User u, boolean following) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) if (following ? u.following.contains(x.id) : x.following.contains(u.id)) list.add(x);
        return o("totalCount", list.size(), "items", profiles(list));
    }

    private JsonObject searchUsers(String q, int limit) {
        List<User> list = new ArrayList<>();
        String needle = q == null ? null : q.toLowerCase(Locale.ROOT);
        for (User u : users.values()) {
            boolean hit = has(u.email, needle);
            for (String k : new String[]{"name", "first_name", "last_name"}) hit |= has(u.p.get(k), needle);
            if (hit && list.size() < limit) list.add(u);
        }
        return o("result", profiles(list));
    }

    /** Users the caller doesn't follow, ranked by how many of the caller's followees follow them, then by shared favourites. */
    private JsonObject suggestUsers(User me, int limit) {
        Map<User, Integer> score = new HashMap<>();
        for (User u : users.values()) {
            if (u == me || me.following.contains(u.id)) continue;
            int v = 0;
            for (String f : me.following) if (users.get(f).following.contains(u.id)) v += 100;
            for (Song s : u.favs) if (me.favs.contains(s)) v++;
            score.put(u, v);
        }
        List<User> list = new ArrayList<>(score.keySet());
        list.sort((x, y) -> score.get(y) - score.get(x));
        return o("result", profiles(list.subList(0, Math.min(limit, list.size()))));
    }

    private void news(String type, String user, String target, String song, String playlist) {
        News n = new News();
        n.time = now();
        n.type = type;
        n.user = user;
        n.target = target;
        n.song = song;
        n.playlist = playlist;
        news.add(n);
    }

    /** Takes back the items of an undone action (unfollow, unlike, favourite removed). */
    private void unnews(String type, String user, String target, String song, String playlist) {
        news.removeIf(n -> n.type.equals(type) && n.user.equals(user) && Objects.equals(n.target, target)
                && Objects.equals(n.song, song) && Objects.equals(n.playlist, playlist));
    }

    /** Who sees an item: followers of its actor (FAVOURITE, PLAYLIST, FOLLOW), its target (NEW_FOLLOWER, LIKE_*), everyone else (FACEBOOK_REGISTRATION). */
    private boolean visible(News n, User me) {
        if (n.user.equals(me.id)) return false;
        switch (n.type) {
            case "FACEBOOK_REGISTRATION": return true;
            case "FOLLOW": return me.following.contains(n.user) && !me.id.equals(n.target);
            case "FAVOURITE": case "PLAYLIST": return me.following.contains(n.user);
            default: return me.id.equals(n.target);
        }
    }

    private JsonObject socialNews(User me, Map<String, String> a) {
        List<String> types = NEWS_TYPES;
        try {
            if (arg(a, "types") != null) {
                types = new ArrayList<>();
                for (JsonElement t : JsonParser.parseString(a.get("types")).getAsJsonArray()) types.add(t.getAsString());
            }
        } catch (RuntimeException e) {
            throw new Fail(400, "invalid-types");
        }
        long before = Long.MAX_VALUE;
        try {
            if (arg(a, "before") != null) before = format(NEWS_DATE).parse(a.get("before")).getTime();
        } catch (ParseException e) {
            throw new Fail(400, "invalid-date");
        }
        int limit = num(a, "limit", 20);
        JsonArray out = new JsonArray();
        for (int i = news.size() - 1; i >= 0 && out.size() < limit; i--) {
            News n = news.get(i);
            Playlist p = n.playlist == null ? null : playlists.get(n.playlist);
            if (n.time >= before || !types.contains(n.type) || !visible(n, me) || (n.playlist != null && p == null)) continue;
            User owner = users.get(n.target != null ? n.target : n.user);
            out.add(o("date", date(NEWS_DATE, n.time), "type", n.type, "user", profile(users.get(n.user)),
                    "follow", n.type.equals("FOLLOW") ? profile(users.get(n.target)) : null,
                    "song", n.song == null ? null : song(cat.byId(n.song), me, owner),
                    "playlist", p == null ? null : playlist(p, me)));
        }
        return o("result", out);
    }

    // ---- playlists

    private JsonObject playlists(User me, User u, Map<String, String> a) {
        List<Playlist> list = new ArrayList<>();
        for (Playlist p : playlists.values()) if (p.owner.equals(u.id)) list.add(0, p);
        JsonArray items = new JsonArray();
        for (Playlist p : page(list, a, Integer.MAX_VALUE)) items.add(playlist(p, me));
        return o("items", items);
    }

    private JsonObject createPlaylist(User me, Map<String, String> a) {
        if (arg(a, "name") == null) throw new Fail(400, "empty-name");
        Playlist p = new Playlist(me.id);
        p.name = a.get("name");
        p.description = arg(a, "description");
        p.songs = playlistSongs(a.get("songs"));
        playlists.put(p.id, p);
        news("PLAYLIST", me.id, null, null, p.id);
        return o("result", p.id);
    }

    private JsonObject playlist(User me, Playlist p, String action, Map<String, String> a) {
        switch (action) {
            case "songs": return o("result", o("songs", songs(p.songs, me, users.get(p.owner))));
            case "share": return o("result", base + "/share/playlist/" + p.id);
        }
        if (!p.owner.equals(me.id)) throw new Fail(403, "not-owner");
        switch (action) {
            case "set_image":
                String base64 = arg(a, "image_base64"), image = arg(a, "image");
                p.image = base64 != null ? upload(base64) : image == null ? "" : image;
                p.revision++;
                return o("result", o("image", p.image, "revision", p.revision));
            case "set_songs":
                p.songs = playlistSongs(a.get("songs"));
                break;
            case "update_metadata":
                if (arg(a, "name") != null) p.name = a.get("name");
                if (a.containsKey("description")) p.description = arg(a, "description");
                break;
            case "remove":
                playlists.remove(p.id);
                return o("result", p.id);
            default:
                throw new Fail(404, "unknown-endpoint");
        }
        p.revision++;
        return o("result", playlist(p, me));
    }

    private JsonObject likePlaylist(User me, Playlist p, boolean unlike) {
        if (unlike && p.likers.remove(me.id)) unnews("LIKE_PLAYLIST", me.id, p.owner, null, p.id);
        else if (!unlike && p.likers.add(me.id)) news("LIKE_PLAYLIST", me.id, p.owner, null, p.id);
        return o("social_liked", p.likers.contains(me.id), "social_likes_count", p.likers.size());
    }

    /** Reads [{"id": song_id, "source_type": ...}, ...]; unknown songs and repeats are left out. */
    private List<Song> playlistSongs(String json) {
        List<Song> out = new ArrayList<>();
        try {
            if (json != null) for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                Song s = cat.byId(e.getAsJsonObject().get("id").getAsString());
                if (s != null && !out.contains(s)) out.add(s);
            }
        } catch (RuntimeException e) {
            throw new Fail(400, "invalid-songs");
        }
        return out;
    }

    private Playlist playlist(String id) {
        Playlist p = id == null ? null : playlists.get(id);
        if (p == null) throw new Fail(404, "no-such-playlist");
        return p;
    }

    // ---- JSON shapes

    private JsonObject profile(User u) {
        JsonObject j = o("id", u.id, "favorites_count", u.favs.size(), "music_collection_tracks_count", u.collection.size());
        for (String k : PROFILE) j.addProperty(k, u.p.get(k));
        return j;
    }

    private JsonArray profiles(List<User> list) {
        JsonArray out = new JsonArray();
        for (User u : list) out.add(profile(u));
        return out;
    }

    /** A song as the viewer sees it in the owner's list: social likes are counted per (owner, song). */
    private JsonObject song(Song s, User viewer, User owner) {
        Set<String> likers = songLikes.get(owner.id + "\t" + s.id);
        String album = base + "/img/album/" + s.id + ".png", artist = base + "/img/artist/" + s.id + ".png";
        return o("song_id", s.id, "sound_track_id", s.track, "title", s.title, "artist", s.artist, "album", s.album,
                "genre", s.genre, "duration", s.duration, "is_favorite", viewer != null && viewer.favs.contains(s),
                "liked", viewer == null ? null : viewer.liked.get(s.id),
                "small_album_image", album, "medium_album_image", album, "large_album_image", album,
                "small_artist_image", artist, "medium_artist_image", artist, "large_artist_image", artist,
                "social_liked", viewer != null && likers != null && likers.contains(viewer.id),
                "social_likes_count", likers == null ? 0 : likers.size());
    }

    private JsonArray songs(List<Song> list, User viewer, User owner) {
        JsonArray out = new JsonArray();
        for (Song s : list) out.add(song(s, viewer, owner));
        return out;
    }

    private JsonObject playlist(Playlist p, User viewer) {
        return o("id", p.id, "user_id", p.owner, "name", p.name, "description", p.description, "image", p.image,
                "revision", p.revision, "creation_date", date(DATE, p.created), "songs_count", p.songs.size(),
                "likes_count", p.likers.size(), "social_likes_count", p.likers.size(),
                "social_liked", viewer != null && p.likers.contains(viewer.id));
    }

    /** The cover of a catalogue song ("album/<song_id>.png" or "artist/<song_id>.png"), or an upload. */
    byte[] image(String name) throws java.io.IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        String[] s = name.split("[/.]");
        Song song = s.length == 3 ? cat.byId(s[1]) : null;
        if (song == null || !(s[0].equals("album") || s[0].equals("artist"))) return null;
        return Catalogue.cover(s[0].equals("album") ? song.album : song.artist);
    }

    // ---- helpers

    private User user(String id, User me) {
        User u = id == null || id.equals("me") ? me : users.get(id);
        if (u == null) throw new Fail(404, NO_SUCH_USER);
        return u;
    }

    private Song song(String id) {
        Song s = cat.byId(id);
        if (s == null) throw new Fail(404, "no-such-song");
        return s;
    }

    /** A value that is missing, "" or "null" counts as not given. */
    static String arg(Map<String, String> a, String k) {
        String v = a.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    static int num(Map<String, String> a, String k, int def) {
        try {
            return arg(a, k) == null ? def : Integer.parseInt(a.get(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> list, Map<String, String> a, int defLimit) {
        int from = Math.min(list.size(), Math.max(0, num(a, "offset", 0)));
        return list.subList(from, (int) Math.min(list.size(), (long) from + Math.max(0, num(a, "limit", defLimit))));
    }

    private static boolean same(String seed, String v) {
        return seed != null && seed.trim().equalsIgnoreCase(v);
    }

    private static boolean has(String v, String needle) {
        return needle != null && v != null && v.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** Dates are written and read in UTC with a literal Z, as the app writes its own "before" date. */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String date(String pattern, long t) {
        return format(pattern).format(new Date(t));
    }

    private long now() {
        return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    }

    private int next() {
        return ++seq;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }
}
