/*
 * Shows a news entry that pairs a song row with the user it belongs to. SongHolder renders the
 * song, and this holder adds a header with that user's avatar, name and a trailing text.
 * attachData hands the song and the user's id to SongHolder before it fills the header. A click on
 * the header opens a user page through the adapter callback that SongHolder holds.
 */
package com.draralix.musicsense.social.news;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.songpage.SongHolder;
import com.draralix.musicsense.views.withfont.FontedTextView;

/**
 * Favorite songs view holder
 */

public class NewsFavoritesViewHolder extends SongHolder {
    @BindView(R.id.news_avatar_image)
    RoundedImageView mNewsAvatarImage;

    @BindView(R.id.news_user_name_text)
    FontedTextView mNewsUserText;

    @BindView(R.id.news_user_after_name_text)
    FontedTextView mNewsUserAfterText;

    private DisplayImageOptions mDisplayAvatarOptions;

    public NewsFavoritesViewHolder(View itemView, NewsAdapterCallback mAdapterCallback) {
        super(itemView, mAdapterCallback);
    }


    public void attachData(NewsModel newsModel) {
        Log.d("RerunAttachData", "attachData");
        // Both newsModel.song and newsModel.userProfile are dereferenced here and in loadUserInfo,
        // so a news item without a profile fails with a NullPointerException.
        super.attachData(newsModel.song, newsModel.userProfile.getId());
        loadUserInfo(newsModel.userProfile);
    }

    public void loadUserInfo(UserProfile userProfile) {
        String urlPr = userProfile.getPicture();

        // The options are rebuilt on each bind because the stub and empty-URI drawables depend on
        // this profile's cover avatar. resetViewBeforeLoading clears the recycled view so the
        // previous row's avatar does not linger while loading, and decoding downsamples by a power
        // of two.
        mDisplayAvatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .showImageForEmptyUri(userProfile.getCoverAvatar())
                .showStubImage(userProfile.getCoverAvatar())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // A null or empty picture URL skips the image loader and shows the cover avatar resource
        // directly.
        if (!TextUtils.isEmpty(urlPr)) {
            App.getImageLoader().displayImage(urlPr, mNewsAvatarImage, mDisplayAvatarOptions);
        } else {
            mNewsAvatarImage.setImageResource(userProfile.getCoverAvatar());
        }

        mNewsUserText.setText(userProfile.getName());

        if ("female".equalsIgnoreCase(userProfile.getGender()))
            mNewsUserAfterText.setText("");
        else
            mNewsUserAfterText.setText("");
    }


    @OnClick(R.id.news_header)
    public void onClickHeader() {
        // The click is dropped when the callback or its referent is null. The referent is cast to
        // NewsAdapterCallback to reach the activity, which opens the page for the inherited
        // userID.
        if (mAdapterCallback != null && mAdapterCallback.get() != null) {
            UserNewActivity.start(((NewsAdapterCallback) mAdapterCallback.get()).getActivity(), userID);
        }
    }
}
