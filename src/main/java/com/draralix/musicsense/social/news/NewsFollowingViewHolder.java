/*
 * Shows a news entry in which one user follows another. SocialUserViewHolder renders the followed
 * profile, and a header above it shows the acting profile's avatar, name and a gendered following
 * text. attachData stores the acting profile in userProfile, which selectUser reads to open that
 * user's page, so a header click depends on an earlier bind.
 */
package com.draralix.musicsense.social.news;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class NewsFollowingViewHolder extends SocialUserViewHolder {

    protected UserProfile userProfile;

    protected DisplayImageOptions mDisplayAvatarOptions;

    @BindView(R.id.news_header)
    View header;

    @BindView(R.id.news_avatar_image)
    RoundedImageView mNewsAvatarImage;


    @BindView(R.id.news_user_name_text)
    FontedTextView mNewsUserText;

    @BindView(R.id.news_user_after_name_text)
    FontedTextView mNewsUserAfterText;

    @BindView(R.id.song_item_undercover)
    View rippleView;

    public NewsFollowingViewHolder(View itemView, SocialUserViewHolder.ActivityCallback callback) {
        super(itemView, callback);
        // rippleView is dereferenced here, so it must already be bound by the time the superclass
        // constructor returns.
        RippleCreator.setRipple(rippleView.findViewById(R.id.song_item_root));
    }

    public void attachData(NewsModel newsModel) {

        String gender = newsModel.userProfile.getGender();

        // The row body describes followUserProfile, while the header filled below describes
        // newsModel.userProfile.
        super.attachData(newsModel.followUserProfile);

        userProfile = newsModel.userProfile;

        String urlPr = userProfile.getPicture();

        // A null or empty picture URL shows the profile's cover avatar resource instead of going
        // through the loader.
        if (!TextUtils.isEmpty(urlPr)) {
            App.getImageLoader().displayImage(urlPr, mNewsAvatarImage, mDisplayAvatarOptions);
        } else {
            mNewsAvatarImage.setImageResource(userProfile.getCoverAvatar());
        }

        mNewsUserText.setText(userProfile.getName());

        // The comparison ignores case, so "Female" or "FEMALE" also picks the female string; null
        // or any other value picks the default one.
        if ("female".equalsIgnoreCase(gender))
            mNewsUserAfterText.setText(R.string.news_following_female);
        else
            mNewsUserAfterText.setText(R.string.news_following);
    }

    @OnClick(R.id.news_header)
    public void selectUser() {
        UserNewActivity.start(callback.getActivity(),userProfile.getId());
    }
}
