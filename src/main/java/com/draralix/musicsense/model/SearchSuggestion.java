/*
 * Turns a search-suggestion response into display-ready items grouped by type. parseArray reads
 * the "items" array, parseElement fills each item from its JSON keys and works out showName, and
 * addHeaders then buckets the items by their type string in first-seen order.
 */
package com.draralix.musicsense.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchSuggestion {

    /**
     * Values expected in the "type" key; parseElement matches against them to choose which field
     * becomes showName.
     */
    public static final String ALBUM = "ALBUM";
    public static final String ARTIST = "ARTIST";
    public static final String GENRE = "GENRE";
    public static final String TRACK = "TRACK";

    /**
     * JSON key names read by parseElement.
     */
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String ITEMS = "items";
    private static final String ALBUM_J = "album";
    private static final String ARTIST_J = "artist";
    private static final String GENRE_J = "genre";
    private static final String TITLE_J = "title";

    public String name = null;
    public String type = null;
    public String artist = null;
    public String album = null;
    public String genre = null;
    public String track = null;
    public String title = null;
    /**
     * Starts empty and keeps that value when no name is present and the type matches none of the
     * four constants.
     */
    public String showName = "";
    public boolean isHeader = false;


    /**
     * LinkedHashMap keeps groups in the order each type first appears, and items keep list order
     * within a group; e.g. types TRACK, ARTIST, TRACK give keys TRACK then ARTIST, with two items
     * under TRACK.
     */
    public static Map<String, List<SearchSuggestion>> addHeaders(ArrayList<SearchSuggestion> list) {
        Map<String, List<SearchSuggestion>> result = new LinkedHashMap<>();
        List<SearchSuggestion> contain;
        for (SearchSuggestion suggestion : list) {
            contain = result.get(suggestion.type);
            if (contain == null) {
                contain = new ArrayList<>();
                result.put(suggestion.type, contain);
            }
            contain.add(suggestion);
        }

        return result;
    }

    public static Map<String, List<SearchSuggestion>> parseArray(JsonObject object) {
        // "items" must be present and be an array; an empty array gives an empty map.
        JsonArray array = object.get(ITEMS).getAsJsonArray();
        ArrayList<SearchSuggestion> result = new ArrayList<>();

        if (array != null && array.size() != 0) {
            for (int i = 0; i < array.size(); i++) {
                SearchSuggestion searchSuggestion = parseElement(array.get(i).getAsJsonObject());
                result.add(searchSuggestion);
            }
        }
        return addHeaders(result);
    }

    private static SearchSuggestion parseElement(JsonObject object) {
        SearchSuggestion searchSuggestion = new SearchSuggestion();

        for (Map.Entry<String, JsonElement> map : object.entrySet()) {
            JsonElement value = map.getValue();
            // JSON nulls are skipped so the field keeps its null default instead of getAsString
            // throwing.
            if (value == null || value.isJsonNull()) {
                continue;
            }
            switch (map.getKey()) {
                case NAME:
                    searchSuggestion.name = value.getAsString();
                    break;
                case TYPE:
                    searchSuggestion.type = value.getAsString();
                    break;
                case ARTIST_J:
                    searchSuggestion.artist = value.getAsString();
                    break;
                case ALBUM_J:
                    searchSuggestion.album = value.getAsString();
                    break;
                case GENRE_J:
                    searchSuggestion.genre = value.getAsString();
                    break;
                case TITLE_J:
                    searchSuggestion.title = value.getAsString();
                    break;
            }
        }

        // An explicit name wins; otherwise showName comes from the field matching the type, e.g.
        // TRACK with title "Intro" and artist "Band" gives "Intro (Band)". Switching on a null
        // type throws NullPointerException, so an item needs a name or a type.
        if (searchSuggestion.name == null) {
            switch (searchSuggestion.type) {
                case ALBUM:
                    searchSuggestion.showName = searchSuggestion.album;
                    break;
                case ARTIST:
                    searchSuggestion.showName = searchSuggestion.artist;
                    break;
                case GENRE:
                    searchSuggestion.showName = searchSuggestion.genre;
                    break;
                case TRACK:
                    searchSuggestion.showName = searchSuggestion.title + " (" + searchSuggestion.artist + ")";
                    break;
            }
        } else {
            searchSuggestion.showName = searchSuggestion.name;
        }


        return searchSuggestion;
    }

}
