/*
 * Binds one queue row to a MusicFeed and runs its slide-out action menu, which holds a favorite
 * button and a generate button. attachData loads the cover image and sets the texts. It also snaps
 * the menu open or shut without animation. Taps on the more button or on the shadow cover run
 * expandOrCollapseMenu, which animates the menu. Two static fields, shared by every holder, record
 * which feed and which holder have the open menu, so opening one row closes the other. User
 * actions go to a QueueAdapterCallback held through a weak reference, and each call on it first
 * checks that the reference is still set.
 */
package com.draralix.musicsense.queue;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.social.news.NewsFavoritesViewHolder;
import com.draralix.musicsense.util.L;

import java.lang.ref.WeakReference;

public class QueueViewHolder extends MusicFeedViewHolder implements ImageLoadingListener {

    public static final String TAG = QueueViewHolder.class.getSimpleName();

    @BindView(R.id.song_item_root)
    public View swipeableView;

    @BindView(R.id.song_item_undercover)
    @Nullable public View undercover;

    @BindView(R.id.song_item_more)
    public ImageButton imbMore;

    @BindView(R.id.song_item_add_to_fav)
    public ImageButton imbAddToFavorites;

    @BindView(R.id.song_item_generate)
    public View genView;

    @Nullable @BindView(R.id.song_item_positive_icon)
    public View positiveIcon;
    @Nullable @BindView(R.id.song_item_negative_icon)
    public View negativeIcon;

    protected DisplayImageOptions mDisplayImageOptions;

    /**
     * Holding the adapter's callback weakly means the holder does not keep it alive. get() may
     * return null once the callback is collected, so each use checks it first.
     */
    protected WeakReference<QueueAdapterCallback> mAdapterCallback;

    @BindView(R.id.song_item_shadow_cover)
    public View vCover;

    @Nullable
    @BindView(R.id.negative_view)
    public View swipeNegative;

    @Nullable
    @BindView(R.id.positive_view)
    public View swipePositive;


    /**
     * These pixel distances come from dimension resources and are read from App when the holder is
     * constructed, so App must be set up before any holder is created. Expanded button positions
     * are negative multiples of distanceToAnimateMore, and collapsed ones are positive.
     */
    private float distanceToAnimate = App.get().getResources().getDimension(R.dimen.song_list_button_size);
    private float distanceToAnimateMore = App.get().getResources().getDimension(R.dimen.song_list_more_size);
    private AnimatorSet mExpandAnimation;
    private AnimatorSet mCollapseAnimation;
    private ObjectAnimator mRestoreAnimation;

    private static final int ANIMATION_DURATION = 300;
    private boolean isAfterGen = false;
    private boolean isAdapterWithHeader = false;

    /**
     * Shared by all holders: the feed whose menu is open and the holder showing it, or null when
     * no menu is open. The feed is kept beside the holder because a recycled holder may be bound
     * to another feed, and attachData compares feeds to decide whether the row should show the
     * menu open.
     */
    public static MusicFeed mExpandedItem = null;
    public static QueueViewHolder mExpandedItemHolder = null;

    public QueueViewHolder(View itemView, QueueAdapterCallback callback) {
        super(itemView);
        // This must run before prepareAnimations, because the animators target the views bound
        // here.
        ButterKnife.bind(this, itemView);
        mAdapterCallback = new WeakReference<>(callback);
        swipeableView.setOnClickListener(this);
        prepareAnimations();
        // Tapping the shadow cover over an open row toggles its menu in the same way as the more
        // button.
        vCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseMenu();
            }
        });
    }

    public void loadImage(ImageView imageView, String smallPreviewUri, String img, int cover) {
        // The options are rebuilt on each call and stored in the field. The cover resource is
        // shown while loading and when the URI is empty, and images are down-sampled by powers of
        // two.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .showImageForEmptyUri(cover)
                .showStubImage(cover)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        loadImage(imageView, smallPreviewUri, img, mDisplayImageOptions, this, cover);
    }

    public void loadImage(ImageView imageView, String smallPreviewUri, String img, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener, int cover) {
        // Prefer the first url, fall back to the second one
        if (TextUtils.isEmpty(smallPreviewUri) || smallPreviewUri.equalsIgnoreCase("null")) {
            if (img != null && !img.equalsIgnoreCase("null")) {
                App.getImageLoader().displayImage(img, imageView, displayImageOptions, imageLoadingListener);
            }
        } else {
            App.getImageLoader().displayImage(smallPreviewUri, imageView, displayImageOptions, imageLoadingListener);
        }


    }

    @Override
    public void attachData(MusicFeed mf) {
        this.mf = mf;
        int miniCover = mf.getMiniCover();
        loadImage(imvCover.getBackgroundImageView(), mf.getDownloadedSmallPreviewUri(), mf.getSmallestPreviewUrl(), miniCover);
        tvTitle.setText(mf.title);
        tvGroup.setText(mf.artist);
        // A recycled holder may still be shifted by an earlier swipe, so the row is put back at
        // translation 0.
        swipeableView.setTranslationX(0);
        changeFavState(mf.isFavorite);
        imbAddToFavorites.setTranslationX(-distanceToAnimate);
        // Only one of these two acts. expandMenuInstantly acts when the shared expanded feed
        // equals this feed, and collapseMenuInstantly acts when it does not, so a rebound row
        // shows the right menu state with no animation.
        expandMenuInstantly();
        collapseMenuInstantly();
    }

    public void changeFavState(boolean isInFav) {
        if (isInFav) {
            imbAddToFavorites.setImageResource(R.drawable.favorite_selected);
        } else {
            imbAddToFavorites.setImageResource(R.drawable.favorits);
        }
    }

    public void collapseItem() {

    }

    @OnClick(R.id.song_item_more)
    public void expandOrCollapseMenu() {
        L.d(TAG, "click on vh " + this);
        // This row's feed is the open one, so the tap closes it and clears the shared state.
        if (mExpandedItem != null && mf.equals(mExpandedItem)) {
            collapseMenu();
            mExpandedItem = null;
            mExpandedItemHolder = null;
        } else {
            // The favorite status is read again from the callback before opening, so the icon
            // matches the callback's current answer.
            if (mAdapterCallback.get() != null) {
                mf.isFavorite = mAdapterCallback.get().isInFavorites(mf);
                changeFavState(mf.isFavorite);
            }
            // Any other holder still showing its menu is animated shut before this one opens.
            if (mExpandedItemHolder != null && mExpandedItemHolder != this) {
                mExpandedItemHolder.collapseMenu();
            }
            mExpandedItem = mf;
            if (mExpandedItemHolder == null || mExpandedItemHolder == this) {
            } else {
                mExpandedItemHolder.collapseMenu();
            }
            // The buttons are made visible before the slide starts. The collapse animation hides
            // them again when it ends.
            imbAddToFavorites.setVisibility(View.VISIBLE);
            genView.setVisibility(View.VISIBLE);
            expandMenu();
            // From this point, a second tap on this row, or a tap on another row, finds this
            // holder in the shared state.
            mExpandedItemHolder = this;

        }
    }

    public void expandMenu() {
        mExpandAnimation.start();
    }

    /**
     * Places the buttons at the same end values that mExpandAnimation reaches: favorite at
     * -distanceToAnimateMore and generate at twice that. For example, with distanceToAnimateMore =
     * 48 px they sit at -48 and -96. The favorite status is asked again only when it is currently
     * false.
     */
    public void expandMenuInstantly() {
        Log.d("TryToAnimate", "startAnim " + (mExpandedItem == null));
        if (mExpandedItem != null && mExpandedItem.equals(mf)) {
            imbAddToFavorites.setVisibility(View.VISIBLE);
            genView.setVisibility(View.VISIBLE);
            imbAddToFavorites.setTranslationX(-distanceToAnimateMore);
            imbGenerate.setTranslationX(-distanceToAnimateMore * 2);
            vCover.setVisibility(View.VISIBLE);
            if (!mf.isFavorite && mAdapterCallback.get() != null) {
                mf.isFavorite = mAdapterCallback.get().isInFavorites(mf);
                changeFavState(mf.isFavorite);
            }
        }
    }

    /**
     * Moves both buttons to +distanceToAnimateMore, clears the more button background (colour 0 is
     * fully transparent) and removes the cover from the layout.
     */
    public void collapseMenuInstantly() {
        if (mExpandedItem == null || !mExpandedItem.equals(mf)) {
            imbAddToFavorites.setTranslationX(distanceToAnimateMore);
            imbGenerate.setTranslationX(distanceToAnimateMore);
            imbMore.setBackgroundColor(0);
            vCover.setVisibility(View.GONE);
        }
    }

    public void collapseMenu() {
        L.d(TAG, "collapse menu " + this);
        mCollapseAnimation.start();
    }

    /**
     * Slides the swiped row back to translation 0 over the animation duration, starting from
     * wherever the swipe left it.
     */
    public void restorePosition() {
        L.d(TAG, "prepare to restore, current transX = " + swipeableView.getTranslationX());
        mRestoreAnimation.start();
    }

    @OnClick(R.id.song_item_add_to_fav)
    public void addToFavourites() {
        // The icon flips at once, before the callback has handled the change. The callback
        // receives the holder itself.
        changeFavState(!mf.isFavorite);
        Log.d("clickFav", "click");
        if (mAdapterCallback != null && mAdapterCallback.get() != null) {
            Log.d("clickFav", "clickthis");
            mAdapterCallback.get().onAddToFavouritesClick(this);
        }
        // After 150 ms on the main thread, the menu is toggled and the shared state is cleared.
        // When this row is the open one, the toggle takes the collapse branch. The clearing that
        // follows leaves no open row whichever branch ran.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                expandOrCollapseMenu();
                mExpandedItem = null;
                mExpandedItemHolder = null;
            }
        }, 150);
    }

    @OnClick(R.id.song_item_generate)
    public void generate() {
        // Nothing happens, not even analytics, when the callback is gone. The analytics action
        // depends on whether this holder is a NewsFavoritesViewHolder.
        if (mAdapterCallback != null && mAdapterCallback.get() != null) {
            if (this instanceof NewsFavoritesViewHolder) {
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_NEWS_PAGE);
            } else {
                AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FEED, AnalyticsHelper.GENERATE_FEED_FROM_PLAYLIST_PAGE);
            }
            mAdapterCallback.get().onGenerateClick(this);
            // Only the shared state is cleared here; no collapse animation is started.
            mExpandedItem = null;
            mExpandedItemHolder = null;
        }
    }


    /**
     * Builds the animators once per holder. A single-value ofFloat animates from the property's
     * current value, so each run starts wherever the view is. The expand animation moves favorite
     * to -distanceToAnimateMore and generate to twice that, while fading the cover in from 0 to 1.
     */
    private void prepareAnimations() {
        //***************Expand menu animation************
        ObjectAnimator animateFavourites = ObjectAnimator.ofFloat(imbAddToFavorites, View.TRANSLATION_X, -distanceToAnimateMore);
        ObjectAnimator animateGenerating = ObjectAnimator.ofFloat(imbGenerate, View.TRANSLATION_X, -distanceToAnimateMore * 2);
        ObjectAnimator animateCover = ObjectAnimator.ofFloat(vCover, View.ALPHA, 0, 1);
        mExpandAnimation = new AnimatorSet();

        mExpandAnimation.playTogether(animateFavourites, animateGenerating, animateCover);
        mExpandAnimation.setDuration(ANIMATION_DURATION);
        mExpandAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("animationEnd", "animationEndStart");

                // The views are shown when the animation starts so they can be seen sliding. The
                // more button turns white while the menu is open.
                imbAddToFavorites.setVisibility(View.VISIBLE);
                genView.setVisibility(View.VISIBLE);
                vCover.setVisibility(View.VISIBLE);
                imbMore.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("animationEnd", "animationEnd");
                vCover.setVisibility(View.VISIBLE);
                imbMore.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        //*****************Collapse menu animation ***********
        ObjectAnimator animateFavouritesBack = ObjectAnimator.ofFloat(imbAddToFavorites, View.TRANSLATION_X, distanceToAnimateMore);
        // The collapse animation moves favorite to +distanceToAnimateMore and generate to
        // distanceToAnimate + distanceToAnimateMore. It fades the cover to 0 from its current
        // alpha.
        ObjectAnimator animateGeneratingBack = ObjectAnimator.ofFloat(imbGenerate, View.TRANSLATION_X, distanceToAnimate + distanceToAnimateMore);
        ObjectAnimator animateCoverBack = ObjectAnimator.ofFloat(vCover, View.ALPHA, 0);
        mCollapseAnimation = new AnimatorSet();
        mCollapseAnimation.playTogether(animateFavouritesBack, animateGeneratingBack, animateCoverBack);
        mCollapseAnimation.setDuration(ANIMATION_DURATION);

        mCollapseAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("animationEnd", "mCollapseAnimation animationEndStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("animationEnd", "mCollapseAnimation animationEndStart");
                // The views are hidden only after the slide finishes. INVISIBLE keeps their layout
                // space.
                vCover.setVisibility(View.INVISIBLE);
                imbMore.setBackgroundColor(0);
                genView.setVisibility(View.INVISIBLE);
                imbAddToFavorites.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        //*********** Restore position animation*******************
        mRestoreAnimation = ObjectAnimator.ofFloat(swipeableView, View.TRANSLATION_X, 0);
        mRestoreAnimation.setDuration(ANIMATION_DURATION);
    }

    @Override
    public void onClick(View v) {
        // A tap on any row closes whichever menu is open, even one on another holder, before the
        // row itself is handled.
        if (mExpandedItemHolder != null) {
            mExpandedItemHolder.collapseMenu();
            mExpandedItem = null;
            mExpandedItemHolder = null;
        }
        startListening();
        if (mAdapterCallback != null && mAdapterCallback.get() != null) {
            // With a header row, the adapter position is one ahead of the data index, so a tap at
            // adapter position 3 reports index 2.
            if(isAdapterWithHeader){
                mAdapterCallback.get().onItemClick(mf, getAdapterPosition() - 1);
            }else {
                mAdapterCallback.get().onItemClick(mf, getAdapterPosition());
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * This must match whether the adapter puts a header at position 0, because onClick subtracts
     * one from the position when it is set.
     */
    public void setAdapterWithHeader(boolean adapterWithHeader){
        isAdapterWithHeader = adapterWithHeader;
    }
}
