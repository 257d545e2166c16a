/*
 * Binds one news-feed row about a user who joined: an avatar, a coloured name, a gendered joined
 * text and a follow button. attachData fills the row from a NewsModel's profile and keeps that
 * profile for gotoUserPage, which opens the user's page when the row is tapped. changeButtonImg
 * picks the follow button's image from whether the user's id is in the social generator's id set.
 * A click on the button runs doAction, posts a UserAddRemoveEvent on the default EventBus and
 * flips the image.
 */
package com.draralix.musicsense.social.news;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.UserAddRemoveEvent;
import com.draralix.musicsense.model.NewsModel;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

/***
 * view holder for news about a user who joined MusicSense.
 */
public class JoinedMusicSenseHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.user_item_image)
    RoundedImageView mNewsAvatarImage;
    @BindView(R.id.user_item_title)
    com.draralix.musicsense.views.withfont.FontedTextView mNewsUserNameText;
    @BindView(R.id.user_item_subtitle)
    com.draralix.musicsense.views.withfont.FontedTextView mNewsAfterText;
    @BindView(R.id.social_search_follow_btn)
    ImageButton userFollowBtn;
    /**
     * Static, so one set of options is shared by every holder. It is rebuilt on each attachData
     * with that profile's cover avatar and used right after being built.
     */
    protected static DisplayImageOptions mDisplayImageOptions;
    /**
     * Set on each attachData; it is null until then and whenever the news item has no profile.
     */
    protected UserProfile userProfile;
    SocialUserViewHolder.ActivityCallback callback;

    public JoinedMusicSenseHolder(View itemView, SocialUserViewHolder.ActivityCallback callback) {
        super(itemView);
        this.callback = callback;
        ButterKnife.bind(this, itemView);
        // The ripple is applied only on KitKat and later; older versions keep the row's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RippleCreator.setRipple(itemView.findViewById(R.id.song_item_root));
        }
    }

    @OnClick(R.id.song_item_root)
    public void gotoUserPage() {
        // A row bound to an item without a profile, or never bound, ignores the tap.
        if (userProfile != null) {
            UserNewActivity.start(callback.getActivity(), userProfile.getId());
        }
    }

    public void attachData(final NewsModel newsModel) {
        // The colours are reset on every bind because the row view may be recycled from another
        // item.
        mNewsUserNameText.setTextColor(ContextCompat.getColor(App.get(), R.color.red));
        mNewsAfterText.setTextColor(ContextCompat.getColor(App.get(), R.color.news_color_after_name));
        // With a null profile nothing below runs except hiding the follow button, and the row
        // keeps the text and image from its previous item.
        userProfile = newsModel.userProfile;
        if (userProfile != null) {
            String gender = userProfile.getGender();
            String url = userProfile.getPicture();
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
                    .showImageForEmptyUri(userProfile.getCoverAvatar())
                    .showStubImage(userProfile.getCoverAvatar())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

            // A null or empty URL falls back to the profile's cover avatar resource with no
            // network load.
            if (!TextUtils.isEmpty(url)) {
                App.getImageLoader().displayImage(url, mNewsAvatarImage,
                        mDisplayImageOptions);
            } else {
                mNewsAvatarImage.setImageResource(userProfile.getCoverAvatar());
            }

            String name = userProfile.getName();
            // An empty name leaves whatever name the recycled row last showed.
            if (!TextUtils.isEmpty(name)) {
                mNewsUserNameText.setText(name);
            }
            // The comparison is case-insensitive and null-safe, so a null or unknown gender falls
            // back to the neutral text.
            if ("female".equalsIgnoreCase(gender)) {
                mNewsAfterText.setText(R.string.news_joined_female);
            } else {
                mNewsAfterText.setText(R.string.news_joined);
            }


            boolean isFriend = App.getSocialGenerator().userIds.contains(userProfile.getId());
            // The add image is shown when the id is not in the set. Passing the id lets
            // changeButtonImg hide the button on the current user's own row.
            changeButtonImg(!isFriend, userProfile.getId());
            userFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result of doAction drives both the event and the image. If it returns
                    // true, the event carries false and the add image is shown; if it returns
                    // false, the event carries true and the delete image is shown.
                    boolean isFriend = App.getSocialGenerator().doAction(userProfile.getId(), userProfile);
                    UserAddRemoveEvent friendAddRemoveEvent = new UserAddRemoveEvent(true, userProfile, !isFriend);
                    EventBus.getDefault().post(friendAddRemoveEvent);
                    // A null id skips the own-user check, so the button stays visible after the
                    // click.
                    changeButtonImg(isFriend, null);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            userFollowBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With id equal to the current user's id, the button is made invisible; its space is still
     * kept in the layout. Otherwise a true showAdd shows the add image and false shows the delete
     * image.
     */
    public void changeButtonImg(boolean showAdd, String id) {
        if(id != null && id.equals(UserProfilePreference.id)){
            userFollowBtn.setVisibility(View.INVISIBLE);
        } else {
            // Restores a button that an earlier item hid on this recycled row. isShown is also
            // false when an ancestor is hidden, and then this call only repeats the current
            // setting.
            if(!userFollowBtn.isShown()){
                userFollowBtn.setVisibility(View.VISIBLE);
            }
            if (showAdd) {
                userFollowBtn.setImageResource(R.drawable.social_add_btn);
            } else {
                userFollowBtn.setImageResource(R.drawable.social_delete_btn);
            }
        }
    }
}
