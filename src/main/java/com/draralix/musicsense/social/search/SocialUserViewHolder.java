/*
 * Shows one user profile as a list row: the avatar, name, location, and a button whose image
 * depends on whether the user's id is among App.getSocialGenerator().userIds. Tapping the row
 * opens UserNewActivity for that user, using the activity from the ActivityCallback. Tapping the
 * button calls doAction, posts a UserAddRemoveEvent on the default EventBus, and redraws the
 * button from doAction's result. Holders are reused, so attachData resets every view and both
 * listeners from the profile it is given.
 */
package com.draralix.musicsense.social.search;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.UserAddRemoveEvent;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.social.news.NewsFollowingViewHolder;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

public class SocialUserViewHolder extends  RecyclerView.ViewHolder  implements View.OnClickListener {
    @BindView(R.id.user_item_image)
    RoundedImageView userItemImage;
    @BindView(R.id.user_item_title)
    FontedTextView userItemTitle;
    @BindView(R.id.user_item_subtitle)
    FontedTextView userItemSubtitle;
    @BindView(R.id.social_search_follow_btn)
    ImageButton userFollowBtn;
    @Nullable
    @BindView(R.id.card_view)
    View mCardView;
    @Nullable
    @BindView(R.id.song_item_root)
    View root;
    protected SimplifiedUserProfile ssu;
    /**
     * Static and shared by every holder. It is rebuilt on each bind so its stub and empty-uri
     * images are the bound profile's cover avatar.
     */
    protected static DisplayImageOptions mDisplayImageOptions;

    protected ActivityCallback callback;
    /**
     * Set by UsersRecyclerAdapter before each bind, and copied into the event when the follow
     * button is tapped.
     */
    public boolean isFollower=false;

    public interface ActivityCallback{
        Activity getActivity();
    }


    public SocialUserViewHolder(View itemView, ActivityCallback callback) {
        super(itemView);
        this.callback=callback;
        ButterKnife.bind(this,itemView);
        itemView.setOnClickListener(this);
        // NewsFollowingViewHolder rows get no clickable flag or ripple. Other rows put the ripple
        // on song_item_root when a card_view is present, and on the whole row otherwise.
        if(!(this instanceof NewsFollowingViewHolder)) {
            itemView.setClickable(true);
            if (mCardView != null) {
                RippleCreator.setRipple(root);
            } else {
                RippleCreator.setRipple(itemView);
            }
        }
    }
    public void attachData(SimplifiedUserProfile ssu){
        // The profile is stored even when null, so a click on a row bound with null opens nothing.
        // The views keep whatever they showed before.
        this.ssu=ssu;
        if(ssu!=null) {
            String url = ssu.getPicture();

            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .resetViewBeforeLoading()
                    .showImageForEmptyUri(ssu.getCoverAvatar())
                    .showStubImage(ssu.getCoverAvatar())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            // Profiles with no picture url show the cover avatar resource directly, without going
            // through the image loader.
            if (!TextUtils.isEmpty(url)) {
                App.getImageLoader().displayImage(url, userItemImage, mDisplayImageOptions);
            } else {
                userItemImage.setImageResource(ssu.getCoverAvatar());
            }

            userItemTitle.setText(ssu.getName());
            userItemSubtitle.setText(ssu.getLocation());
            boolean isFriend=App.getSocialGenerator().userIds.contains(ssu.getId());
            // The button shows the add image when the id is not in userIds. Passing the id lets
            // changeButtonImg hide the button on the signed-in user's own row.
            changeButtonImg(!isFriend,ssu.getId());
            userFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isFriend = App.getSocialGenerator().doAction(ssu.getId(), ssu);
                    // The event gets the negation of doAction's result, while the button redraws
                    // with the result itself. Passing null as the id skips the own-profile check,
                    // since that row's button is already hidden.
                    UserAddRemoveEvent userAddRemoveEvent = new UserAddRemoveEvent(true, ssu, !isFriend);
                    userAddRemoveEvent.isFollower=isFollower;
                    EventBus.getDefault().post(userAddRemoveEvent);
                    changeButtonImg(isFriend,null);
                }
            });
        }

    }
    public void changeButtonImg(boolean showAdd,String id){
        // Matching UserProfilePreference.id makes the button INVISIBLE, so it keeps its space in
        // the row. Any other id, or null, shows the button with the add or delete image.
        if(id!=null && id.equals(UserProfilePreference.id)){

            userFollowBtn.setVisibility(View.INVISIBLE);
        }else{
            // isShown is also false when an ancestor view is hidden, and in that case setting
            // VISIBLE again changes nothing.
            if(!userFollowBtn.isShown()){
                userFollowBtn.setVisibility(View.VISIBLE);
            }
            if(showAdd){
                userFollowBtn.setImageResource(R.drawable.social_add_btn);
            }else{
                userFollowBtn.setImageResource(R.drawable.social_delete_btn);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if(ssu!=null)
            UserNewActivity.start(callback.getActivity(),ssu.getId());
    }
}
