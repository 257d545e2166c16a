/*
 * Shows a news entry built on JoinedMusicSenseHolder's row, replacing the text after the user's
 * name with a gendered subscribed string.
 */
package com.draralix.musicsense.social.news;

import android.view.View;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.social.search.SocialUserViewHolder;

public class NewsFollowedMeVH extends JoinedMusicSenseHolder {
    public NewsFollowedMeVH(View itemView, SocialUserViewHolder.ActivityCallback callback) {
        super(itemView, callback);
    }

    @Override
    public void attachData(NewsModel newsModel) {
        super.attachData(newsModel);
        String gender = newsModel.userProfile.getGender();

        // The comparison is case-sensitive: only exactly "female" picks the women's string, while
        // "Female", null or any other value picks the men's.
        if ("female".equals(gender))
            mNewsAfterText.setText(R.string.news_subscribed_women);
        else
            mNewsAfterText.setText(R.string.news_subscribed_man);
    }
}
