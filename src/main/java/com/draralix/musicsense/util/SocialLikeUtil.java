/*
 * Turns a like count into label text: zero gives the like_word string and any other count gives
 * its digits, e.g. 7 gives "7".
 */
package com.draralix.musicsense.util;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;

public class SocialLikeUtil {


    public static String getNumberText(int likesCount) {
            if(likesCount == 0) {
                return App.get().getResources().getString(R.string.like_word);
            } else {
                return "" + likesCount;
            }
    }
}
