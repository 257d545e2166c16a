/*
 * Holds a lightweight user profile parsed from JSON and written to ContentValues, with every
 * string field defaulting to "". fromArray reads the "result" array, builds each entry through
 * toObject and drops the one whose id equals UserProfilePreference.id. toObject and
 * UserProfile.parseObject both finish with changeName, so a profile with only first and last names
 * still gets a display name.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.keys.UserProfileKeys;
import com.draralix.musicsense.util.L;

import java.util.ArrayList;
import java.util.Map;

public class SimplifiedUserProfile extends UserProfileKeys {

    private static final String TAG = SimplifiedUserProfile.class.getName();

    /**
     * getCoverAvatar indexes this with the id hash modulo 7, so it must keep at least seven
     * entries.
     */
    public static int avatar_image[] = {
            R.drawable.profile_cover_1,
            R.drawable.profile_cover_2,
            R.drawable.profile_cover_3,
            R.drawable.profile_cover_4,
            R.drawable.profile_cover_5,
            R.drawable.profile_cover_6,
            R.drawable.profile_cover_7};

    /**
     * Empty-string defaults mean a key absent from the JSON leaves "" rather than null.
     */
    protected String name = "";
    protected String last_name = "";
    protected String location = "";
    protected String id = "";
    protected String first_name = "";
    protected String picture = "";

    /**
     * "result" must be present and an array. A parsed id is never null, since it starts as "" and
     * getAsString returns a string, so the equals call is safe to make and leaves the current user
     * out of the list.
     */
    public static ArrayList<SimplifiedUserProfile> fromArray(JsonObject json) {
            JsonArray array = json.get("result").getAsJsonArray();
        ArrayList<SimplifiedUserProfile> result = new ArrayList<>();
        for(int i = 0; i < array.size(); i++) {
            SimplifiedUserProfile profile = toObject(array.get(i).getAsJsonObject());
            if(!profile.getId().equals(UserProfilePreference.id)) {
                result.add(profile);
            }
        }
        return result;
    }

    /**
     * Null input logs an error and returns null instead of throwing.
     */
    public static SimplifiedUserProfile toObject(JsonObject json) {
        SimplifiedUserProfile result;

        if (json == null) {
            Log.e(TAG, "null json");
            result = null;
        } else {
            L.d(TAG, "start creating musicfeed");
            result = new SimplifiedUserProfile();

            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // JSON nulls are skipped, keeping the empty-string default.
                if (entry.getValue() == null || entry.getValue().isJsonNull()) {
                    continue;
                } else {
                    JsonElement element = entry.getValue();
                    switch (entry.getKey()) {
                        // Both "id" and "user_id" fill id; when both appear, the one later in the
                        // object wins.
                        case "id":
                            result.id = element.getAsString();
                            break;
                        case "user_id":
                            result.id = element.getAsString();
                            break;
                        case "name":
                            result.name = element.getAsString();
                            break;
                        case "first_name":
                            result.first_name = element.getAsString();
                            break;
                        case "last_name":
                            result.last_name = element.getAsString();
                            break;
                        case "picture":
                            result.picture = element.getAsString();
                            break;
                        case "location":
                            result.location = element.getAsString();
                            break;
                    }
                }
            }

            changeName(result);
        }

        return result;
    }

    /**
     * Only fills name when it is empty; first and last names are joined with a space, e.g. "a" and
     * "b" give "a b", and a lone first name keeps a trailing space ("a "). If both are empty, name
     * keeps its current value.
     */
    public static void changeName(SimplifiedUserProfile result) {
        if (TextUtils.isEmpty(result.name)) {
            String name = "";
            if (!TextUtils.isEmpty(result.first_name)) {
                name += result.first_name + " ";
            }
            if (!TextUtils.isEmpty(result.last_name)) {
                name += result.last_name;
            }
            if (!name.equals("")) {
                result.name = name;
            }
        }
    }


    /**
     * Writes the six base columns; UserProfile adds its own on top of this map.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("first_name", first_name);
        cv.put("last_name", last_name);
        cv.put("location", location);
        cv.put("picture", picture);
        return cv;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Abs is applied after the modulus so the index lands in 0..6, e.g. a hash of -15 gives -15 %
     * 7 = -1 and index 1; the same id always gets the same avatar.
     */
    public int getCoverAvatar() {
        int pos = Math.abs(id.hashCode() % 7);
        return avatar_image[pos];
    }

    /**
     * Identity is the id alone.
     */
    @Override
    public boolean equals(Object o) {
        return this.id.equals(((SimplifiedUserProfile) o).id);
    }
}
