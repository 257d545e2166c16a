/*
 * Sets the activity subtitle from the seed artist and song saved in preferences, prefixed with the
 * feed_generated_playlist_on string. A null activity leaves it unchanged.
 */
package com.draralix.musicsense.util;

import android.text.TextUtils;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;

public class TitleUtil {

    public static void prepareTitle(CoreActivity coreActivity){
        String artistName = App.getPrefs().getSeedArtist();
        String songName = App.getPrefs().getSeedSong();
        String name = App.get().getResources().getString(R.string.feed_generated_playlist_on);
        if (coreActivity != null) {
            // Both values give "prefix Artist - Song", and one value gives the prefix plus that
            // value. With neither, feed_generated_first_time is shown without the prefix.
            if (!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(songName)) {
                coreActivity.setSubtitleRoboto(name + " " + artistName + " - " + songName);
            } else if (!TextUtils.isEmpty(artistName)) {
                coreActivity.setSubtitleRoboto(name + " " + artistName);
            } else if (!TextUtils.isEmpty(songName)) {
                coreActivity.setSubtitleRoboto(name + " " + songName);
            } else {
                coreActivity.setSubtitleRoboto(App.get().getResources().getString(R.string.feed_generated_first_time));
            }
        }
    }
}
