/*
 * Shows a news entry where a user liked either a playlist or a song: the user's avatar and name, a
 * gendered subtitle, and the liked item's cover on the right. attachData keeps the NewsModel in a
 * field and picks the playlist or song branch from its type. Each branch sets the cover and its
 * click handler, and the handlers read the field when clicked. The CoreActivity is held through a
 * WeakReference, and every click handler does nothing once that activity is gone.
 */
package com.draralix.musicsense.social.news;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.songpage.SongFragment;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

public class NewsLikeVH extends RecyclerView.ViewHolder {
    @BindView(R.id.user_item_image)
    RoundedImageView userItemImage;

    @BindView(R.id.user_item_title)
    FontedTextView userItemTitle;

    @BindView(R.id.user_item_subtitle)
    FontedTextView userItemSubtitle;

    @BindView(R.id.action_like_image)
    ImageView actionLikeImage;

    @BindView(R.id.song_item_root)
    RelativeLayout songItemRoot;


    NewsModel newsModel;

    boolean isPlaylistHolder = false;

    /**
     * A weak reference, so a recycled row does not keep the activity alive; each click handler
     * checks get() before using it.
     */
    private WeakReference<CoreActivity> reference;

    public NewsLikeVH(View itemView, CoreActivity coreActivity) {
        super(itemView);
        reference = new WeakReference<>(coreActivity);

        // Binding happens in the constructor, so the fields are set before setRipple below and
        // before any attachData call.
        ButterKnife.bind(this, itemView);

        RippleCreator.setRipple(songItemRoot);
    }

    public void attachData(NewsModel newsModel) {
        this.newsModel = newsModel;

        userItemTitle.setText(newsModel.userProfile.getName());

        // type must be non-null. Any value other than exactly "LIKE_PLAYLIST", including
        // "like_playlist", takes the song branch.
        isPlaylistHolder = newsModel.type.equals("LIKE_PLAYLIST");

        loadAvatarImage();

        if (isPlaylistHolder)
            attachPlaylist();
        else
            attachSong();
    }


    private void loadAvatarImage() {
        UserProfile userProfile = newsModel.userProfile;

        String image = userProfile.getPicture();

        // With a URL, the cover avatar shows while loading and on failure; without one, the avatar
        // resource itself is loaded.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(App.get())
                    .load(image)
                    .placeholder(userProfile.getCoverAvatar())
                    .error(userProfile.getCoverAvatar())
                    .into(userItemImage);
        } else {
            Picasso.with(App.get()).load(userProfile.getCoverAvatar()).into(userItemImage);
        }
    }

    /**
     * Takes two string resource ids. Only an exact "female" gender picks womenId; for example,
     * "Female" or null falls to menId.
     */
    private void setSubtitle(int womenId, int menId) {
        boolean isFemale = "female".equals(newsModel.userProfile.getGender());
        userItemSubtitle.setText(isFemale ? womenId : menId);
    }

    private void attachPlaylist() {
        setSubtitle(R.string.liked_playlist_women, R.string.liked_playlist_man);

        // Only a non-null playlist gets a cover and a click handler here; without one, the cover
        // and handler of the row's previous item are cleared.
        if (newsModel.playlist != null) {
            // A non-empty playlist image URL is loaded; otherwise the playlist's news cover is
            // used. Both are resized to a 58dp square and center-cropped.
            String url = newsModel.playlist.image;
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(App.get())
                        .load(url)
                        .resizeDimen(R.dimen.image_58dp, R.dimen.image_58dp)
                        .centerCrop()
                        .into(actionLikeImage);

            } else {
                Picasso.with(App.get())
                        .load(newsModel.playlist.getNewsCover())
                        .resizeDimen(R.dimen.image_58dp, R.dimen.image_58dp)
                        .centerCrop()
                        .into(actionLikeImage);
            }

            // The listener reads newsModel when clicked and opens the playlist page with the
            // current user's id from UserProfilePreference. Any exception while opening it is
            // printed and swallowed, so the feed stays as it is.
            actionLikeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reference != null && reference.get() != null) {
                        try {
                            PlaylistPageFragment.start(reference.get(), newsModel.playlist,
                                    false, UserProfilePreference.toUserProfile().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Picasso.with(App.get()).cancelRequest(actionLikeImage);
            actionLikeImage.setImageDrawable(null);
            actionLikeImage.setOnClickListener(null);
        }
    }

    private void attachSong() {
        // newsModel.song must be non-null here, since this branch serves every type other than
        // "LIKE_PLAYLIST".
        setSubtitle(R.string.liked_song_women, R.string.liked_song_man);
        MusicFeed song = newsModel.song;

        String url = song.getImageSmall();

        // With a URL, the song's mini cover stands in while loading and on error; without one, the
        // mini cover itself is loaded. Both are cropped to 58dp.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(App.get())
                    .load(url)
                    .placeholder(song.getMiniCover())
                    .error(song.getMiniCover())
                    .resizeDimen(R.dimen.image_58dp, R.dimen.image_58dp)
                    .centerCrop()
                    .into(actionLikeImage);
        } else {
            Picasso.with(App.get())
                    .load(song.getMiniCover())
                    .resizeDimen(R.dimen.image_58dp, R.dimen.image_58dp)
                    .centerCrop()
                    .into(actionLikeImage);
        }
        // A new listener replaces whatever a playlist bind left on this recycled view, so a tap
        // opens the song page for the current user id.
        actionLikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reference != null && reference.get() != null) {
                    SongFragment.start(reference.get(), newsModel.song, UserProfilePreference.getUserId());
                }
            }
        });
    }


    @OnClick(R.id.song_item_root)
    public void clickRoot(){
        // Opens the page of the user whose name is in the row title; the click is ignored once the
        // activity is gone.
        if (reference != null && reference.get() != null) {
            UserNewActivity.start(reference.get(), newsModel.userProfile.getId());
        }
    }
}
