/*
 * Builds the client side of a remote HTTP API. Each public method turns its arguments into a
 * method word, a URL under BASE_URL and an optional string map. It wraps them with the caller's
 * callback in a BaseConnection and hands that to the shared ConnectionPool along with the current
 * tag. Calls are grouped into three nested holders, each a lazily created single instance whose
 * tag is set by withTag, so callers chain withTag(tag).someCall(...). No method returns a value;
 * outcomes reach the callback, and one private connection subclass reports the final request URL
 * instead of a parsed body.
 */
package com.draralix.musicsense.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.squareup.okhttp.Response;
import com.draralix.musicsense.social.news.RecyclerViewFragment;
import com.draralix.musicsense.util.MapUtil;

import java.util.Map;

/**
 * Holds only BASE_URL and the nested request holders, each reached through its static withTag.
 */
public class RequestUtil {

    /**
     * Read once at class load from the musicsense.api system property, with the literal used only
     * when that property is unset; changing the property after the class is loaded has no effect
     * on the URLs built here.
     */
    public static final String BASE_URL = System.getProperty("musicsense.api", "https://balancer.example/api");


    /**
     * Covers feed, music, profile, social, playlist and push-token endpoints, all with the same
     * build-then-run shape. The trailing boolean given to BaseConnection is true on each call
     * whose callback takes a JsonObject and false on the one that takes a String.
     */
    public static class MusicFeed {
        private static MusicFeed sInstance;
        /**
         * Tag handed to the pool with every connection started from this instance; it stays null
         * until withTag is first called.
         */
        private Object mTag = null;

        /**
         * Creates the single instance on first use and overwrites its tag on every call, so the
         * tag belongs to the shared instance, not to the caller. Example: holding a reference from
         * withTag(a) and then calling withTag(b) means later calls through either reference run
         * with tag b.
         */
        public static MusicFeed withTag(Object tag) {
            if (sInstance == null) {
                sInstance = new MusicFeed();
            }
            sInstance.mTag = tag;
            return sInstance;
        }
        
        /**
         * eventName becomes the last path segment, so an event e posts to BASE_URL/musicfeed/e.
         * position is sent as decimal text, e.g. 15000 becomes "15000".
         */
        public void listeningEvent(String eventName, String songID, String feedID, String context, long position, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/" + eventName,
                    MapUtil.asMap("song_id", songID)
                            .add("feed_id", feedID)
                            .add("context", context)
                            .add("position", String.valueOf(position)),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * limit is boxed, so String.valueOf(Object) turns a null limit into the text "null" rather
         * than throwing. tracksEnabled is always sent as "true".
         */
        public void suggestions(String searchKey, Integer limit, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/suggest",
                    MapUtil.asMap("q", searchKey)
                            .add("limit", String.valueOf(limit))
                            .add("tracksEnabled", "true"),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Uses StreamConnection instead of BaseConnection, so the callback receives a URL string
         * rather than a JSON object. The request has no body and the track ID is appended
         * unchanged to the path.
         */
        public void stream(String soundTrackID, ConnectionCallback<String> cb) {
            StreamConnection con = new StreamConnection("get",
                    BASE_URL + "/music/stream/" + soundTrackID,
                    null,
                    cb);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Sends the six values under fixed keys. None is checked for null here, so a null argument
         * goes into the map as is, and its handling is left to MapUtil and BaseConnection.
         */
        public void generate(String artist, String album, String title, String genre, String type, String context, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/generate",
                    MapUtil.asMap("context", context)
                            .add("album", album)
                            .add("title", title)
                            .add("genre", genre)
                            .add("type", type)
                            .add("artist", artist),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void catchWave(String context, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/catch_wave",
                    MapUtil.asMap("context", context),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * With a null revision the request is posted with no body at all; otherwise revision is
         * sent as text, e.g. 7 becomes "7".
         */
        public void favorites(ConnectionCallback<JsonObject> cb, Integer revision) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites",
                    revision == null ? null :
                    MapUtil.asMap("revision", "" + revision),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void favoritesAdd(String songId, int index, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites/add",
                    MapUtil.asMap("song_id", songId),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void favoritesRemove(String songId, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites/remove",
                    MapUtil.asMap("song_id", songId),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * feedId sits in the path. For example, feed "f1" with limit 20 and offset 40 posts limit
         * "20" and offset "40" to BASE_URL/musicfeed/f1/songs.
         */
        public void songs(int limit, int offset, String feedId, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/" + feedId + "/songs",
                    MapUtil.asMap("limit", "" + limit).add("offset", "" + offset),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * system, device and time are wrapped in literal double quotes so they arrive as JSON
         * string text, e.g. android becomes "android" with the quotes included. tracks is the
         * JsonArray's own JSON text. Because toString is called on each argument, a null for any
         * of the four throws NullPointerException before a connection is built.
         */
        public void musicCollection(String system, String device, String time, JsonArray songs, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/music_collection",
                    MapUtil.asMap("system","\"" + system.toString() + "\"").add("device", "\"" +  device.toString() + "\"").add("date", "\"" +  time.toString() + "\"").add("tracks", songs.toString()),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * GET with no body; the user ID is appended unchanged as the last path segment.
         */
        public void profile(String id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/profile" + "/" + id,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * The picture string is sent exactly as given; no encoding or size check happens here.
         */
        public void updatePicture(ConnectionCallback<JsonObject> cb, String pictureString) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/users/info" + "/update" + "/picture_base64",
                    MapUtil.asMap("picture", pictureString),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * The caller's map itself becomes the body, so every key it holds is sent; this method
         * neither copies nor filters it.
         */
        public void updateUser(ConnectionCallback<JsonObject> cb, Map<String, String> data) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/users/info" + "/update",
                    data,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Overload of the revision-based favorites. This one reads a given user's favorites by GET
         * and passes limit in the body map rather than in the URL.
         */
        public void favorites(ConnectionCallback<JsonObject> cb, String id, int limit) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/profile" + "/" + id + "/favorites" ,
                    MapUtil.asMap("limit", "" + limit),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * "" + id turns a null id into the text "null" instead of throwing, so a request is still
         * sent; unfollow below behaves the same way against its own path.
         */
        public void follow(String id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/" + "follow",
                    MapUtil.asMap("user_id", "" + id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void unfollow(String id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/" + "unfollow",
                    MapUtil.asMap("user_id", "" + id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * GET with no body; the user ID is appended to the path, and followers below has the same
         * shape.
         */
        public void following(String id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/" + "following/" + id,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void followers(String id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/" + "followers/" + id,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Both values become text, and as with follow, a null reqText is sent as "null".
         */
        public void searchUsers(int limit, String reqText, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/" + "users/search",
                    MapUtil.asMap("limit", "" + limit).add("q", "" + reqText),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * limit travels in the query string, e.g. 10 gives users/suggest_following?limit=10, and
         * no body is sent.
         */
        public void searchUsersSuggest(int limit, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/" + "users/suggest_following?limit=" + limit,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void facebookSearch(String ids, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/" + "users/check_facebook",
                    MapUtil.asMap("ids", "" + ids),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Builds the query by hand. before is added only for a non-empty idNews, and limit is
         * fixed at 20, so with no idNews the query starts "?&limit=20". ACTION asks for five event
         * types and MAIN_NEWS for two, while any other type leaves the array empty and sends
         * types=[]. Example: idNews "42" with MAIN_NEWS gives
         * ?before=42&limit=20&types=["FAVOURITE","PLAYLIST"].
         */
        public void news(String idNews, RecyclerViewFragment.NewsType typeNews, ConnectionCallback<JsonObject> cb) {
            String request = "?";
            if (!TextUtils.isEmpty(idNews)) {
                request+="before=" + idNews;
            }

            request +="&limit=20";

            JsonArray jsonArray = new JsonArray();
            // without a news type no request is sent
            if (typeNews != null) {
                switch (typeNews) {
                    case ACTION:
                        jsonArray.add(new JsonPrimitive("FOLLOW"));
                        jsonArray.add(new JsonPrimitive("FACEBOOK_REGISTRATION"));
                        jsonArray.add(new JsonPrimitive("NEW_FOLLOWER"));
                        jsonArray.add(new JsonPrimitive("LIKE_PLAYLIST"));
                        jsonArray.add(new JsonPrimitive("LIKE_SONG"));
                        break;
                    case MAIN_NEWS:
                        jsonArray.add(new JsonPrimitive("FAVOURITE"));
                        jsonArray.add(new JsonPrimitive("PLAYLIST"));
                        break;
                    default:
                        break;
                }

                request +="&types=" + jsonArray.toString();


                BaseConnection con = new BaseConnection("get",
                        BASE_URL + "/music_sense" + "/social_news" + request,
                        null,
                        cb,
                        true);
                ConnectionPool.get().runConnection(con, mTag);
            }
        }

        /**
         * Paging values go in the body map, not the URL; how a map is carried on a GET is decided
         * inside BaseConnection.
         */
        public void getFeedHistory(int limit, int offset, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/musicfeed/v2/feeds",
                    MapUtil.asMap("limit", "" + limit).add("offset", "" + offset),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Posts the five values under fixed keys exactly as given; nothing here requires any of
         * them to be non-null.
         */
        public void sendFeedBack(String message, String name, String email, String feedId, String currentVersion, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense/feedback",
                    MapUtil.asMap("message", message)
                            .add("name", name)
                            .add("email", email)
                            .add("feed_id", feedId)
                            .add("app_version", currentVersion),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * rate is converted to text, e.g. 4 becomes "4"; no range check is made here.
         */
        public void sendRateFeedBack(String comment, int rate, String feedId, String currentVersion, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense/feed_rating",
                    MapUtil.asMap("comment", comment)
                            .add("rating", "" + rate)
                            .add("feed_id", feedId)
                            .add("app_version", currentVersion),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Posts token, device text and version as given; sendUnregisterGcm posts the same token
         * value to the matching delete endpoint.
         */
        public void sendRegisterGcm(String regId, String deviceInfo, String currentVersion, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense/gcm_add_token",
                    MapUtil.asMap("token", regId)
                            .add("device", deviceInfo)
                            .add("build", currentVersion),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void sendUnregisterGcm(String regId, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense/gcm_delete_token",
                    MapUtil.asMap("token", regId),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * All paging values go in the query string. For example, id "u1", limit 10 and offset 0
         * give playlists?user_id=u1&limit=10&offset=0, and a null id is written as user_id=null.
         */
        public void getPlaylists(String id, int limit, int offset, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense/playlists?user_id=" + id + "&limit=" + limit + "&offset=" + offset,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void getTopUsers(String songId, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites/top_users",
                    MapUtil.asMap("song_id", songId),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Same endpoint as getFavoriteUsersAll, but the body has no limit key, only song_id and
         * offset.
         */
        public void getLikeUsers(String songId, int offset, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites/users",
                    MapUtil.asMap("song_id", songId)
                            .add("offset", "" + offset),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void getFavoriteUsersAll(String songId, int limit, int offset, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/musicfeed/favorites/users",
                    MapUtil.asMap("song_id", songId)
                            .add("limit", "" + limit)
                            .add("offset", "" + offset),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * GET with no body; the playlist ID appears only in the path.
         */
        public void getPlaylistSongs(String playlistId,ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/music_sense" + "/playlists/" + playlistId + "/songs",
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * songs is serialized with toString, so a null array throws before anything is sent.
         * description is put only when non-null, so the key is absent rather than null. The put
         * call relies on asMap returning a mutable Map.
         */
        public void createPlaylist(String name,String description, JsonArray songs, ConnectionCallback<JsonObject> cb) {
            Map<String, String> map = MapUtil.asMap("name", name).add("songs", songs.toString());
            if(description != null ) {
                map.put("description",description);
            }

            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/create",
                    map,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * playlistId is sent twice, in the path and as playlist_id in the body. image and
         * image_base64 are both added even when one of them is null.
         */
        public void setPlaylistImageUrl(String playlistId,String image ,String  image_base64,ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/" + playlistId +"/set_image" ,
                    MapUtil.asMap("playlist_id",playlistId).add("image",image).add("image_base64",image_base64),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * songs goes as its JSON text, so a null array throws NullPointerException before the
         * connection is built.
         */
        public void setPlaylistSongs(String playlistId,JsonArray songs, ConnectionCallback< JsonObject > cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/" + playlistId +"/set_songs" ,
                    MapUtil.asMap("playlist_id",playlistId).add("songs",songs.toString()),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void removePlaylist(String playlistId,ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/" + playlistId +"/remove" ,
                    MapUtil.asMap("playlist_id",playlistId),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * name and description are both added even when null, so the caller must pass current
         * values for fields meant to stay unchanged.
         */
        public void updatePlaylist(String id,String name,String description,ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/" + id +"/update_metadata" ,
                    MapUtil.asMap("playlist_id",id)
                            .add("name",name)
                            .add("description",description),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * POST with no body; the playlist ID travels only in the path.
         */
        public void getShareUrlPlaylist(String playlistId,ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists/" + playlistId +"/share" ,
                    null,
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Shares its path with socialDisLikeSong; only the method word differs, post here and
         * delete there, and the playlist pair below follows the same pattern.
         */
        public void socialLikeSong(String song_id,String user_id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/favorites/songs" +"/like" ,
                    MapUtil.asMap("song_id",song_id)
                    .add("user_id",user_id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void socialDisLikeSong(String song_id,String user_id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("delete",
                    BASE_URL + "/music_sense" + "/favorites/songs" +"/like" ,
                    MapUtil.asMap("song_id",song_id)
                            .add("user_id",user_id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void socialLikePlaylist(String id,String user_id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/music_sense" + "/playlists" +"/like" ,
                    MapUtil.asMap("user_id",user_id)
                            .add("id",id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void socialDisLikePlaylist(String id,String user_id, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("delete",
                    BASE_URL + "/music_sense" + "/playlists" +"/like" ,
                    MapUtil.asMap("user_id",user_id)
                            .add("id",id),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Connection whose result is the URL of the request that produced the response, not the
         * response body. It passes false as the last BaseConnection flag and drives the exchange
         * itself in run.
         */
        private static class StreamConnection extends BaseConnection {
            public static final String TAG = StreamConnection.class.getSimpleName();

            private static final String LOCATION_HEADER = "Location";

            public StreamConnection(String type, String url, Map<String, String> body, ConnectionCallback connectionCallback) {
                super(type, url, body, connectionCallback, false);
            }

            /**
             * OkHttp's Response.request() is the request that led to this response, which after
             * followed redirects is the last one, so the callback gets the final URL.
             * responseString is not read, which is why run passes null.
             */
            @Override
            protected void processResponse(Response response, String responseString) {
                Log.d(TAG, "start processResponce with " + response);
            	String url = response.request().urlString();
                mCallback.success(url);
            }

            /**
             * Overrides the base run so the body is never read. mTag here resolves to a field
             * inherited from BaseConnection, because a static nested class cannot read MusicFeed's
             * instance field.
             */
            @Override
            public void run() {
                Response response = processPostRequest();
                Log.d(TAG, "done processing post, got " + (response != null ? response.message() : null));
                // On a null response processPostRequest has already passed the failure to error.
                if (response != null) {
                     Log.d(TAG, "got body = " + response.body() + " w string ");
                    processResponse(response, null);
                } else {
                    Log.e(TAG, "null response");
                }
                // Runs after both branches, so the pool is told the connection finished even when
                // no response came back.
                ConnectionPool.get().notifyFinished(this, mTag);
            }
        }
    }

    /**
     * Same single-instance-with-tag pattern as MusicFeed, holding only the purchase call.
     */
    public static class Payment {
        /**
         * Appended directly to BASE_URL, so purchases post to BASE_URL/music_sense/payment.
         */
        public static final String PREFIX = "/music_sense/payment";

        private static Payment sInstance;
        private Object mTag = null;

        /**
         * Same tag rule as MusicFeed.withTag: the last tag set applies to later calls through any
         * reference to this instance.
         */
        public static Payment withTag(Object tag) {
            if (sInstance == null) {
                sInstance = new Payment();
            }
            sInstance.mTag = tag;
            return sInstance;
        }

        public void sendPurchaseData(String paymentToken, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + PREFIX,
                    MapUtil.asMap("payment_token", paymentToken),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

    }

    /**
     * Account calls with the same single-instance tag pattern; login and resetPassword post their
     * fields in the body map.
     */
    public static class Users {
        private static Users sInstance;
        private Object mTag = null;

        public static Users withTag(Object tag) {
            if (sInstance == null) {
                sInstance = new Users();
            }
            sInstance.mTag = tag;
            return sInstance;
        }

        public void login(String email, String password, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/users/sign_in",
                    MapUtil.asMap("email", email)
                            .add("password", password),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        public void resetPassword(String email, ConnectionCallback<JsonObject> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/users/reset_password",
                    MapUtil.asMap("email", email),
                    cb,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * GET with no body; the callback parameter is named differently but is used like cb
         * elsewhere.
         */
        public void userInfo(ConnectionCallback<JsonObject> callback) {
            BaseConnection con = new BaseConnection("get",
                    BASE_URL + "/users/info",
                    null,
                    callback,
                    true);
            ConnectionPool.get().runConnection(con, mTag);
        }

        /**
         * Unlike the other calls in this holder, the callback takes a String and the final
         * BaseConnection flag is false, the same pairing that stream uses.
         */
        public void fbAuth(String fbToken, ConnectionCallback<String> cb) {
            BaseConnection con = new BaseConnection("post",
                    BASE_URL + "/oauthfbapi/login",
                    MapUtil.asMap("access_token", fbToken),
                    cb,
                    false);
            ConnectionPool.get().runConnection(con, mTag);
        }
    }
}
