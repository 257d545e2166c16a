/*
 * Feeds favorite songs from a cursor into a RecyclerView, with a PlaylistViewHolder as the header
 * and numberOfHeaders used to turn adapter positions into row indices. getItemViewType picks a
 * default or swiped holder for each row from the mIsItemSwiped flag list. swapCursor sizes that
 * list, notifyItemSwiped sets a flag, and the swiped holder's buttons clear it. Holders report
 * generate, row clicks, delete and cancel to a weakly held callback, and they skip the call once
 * that callback is gone. Binding a row compares its song with the playing song and connects that
 * holder to player progress.
 */
package com.draralix.musicsense.favorites;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.ListeningAdapter;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.events.DownloadProgressEvent;
import com.draralix.musicsense.events.UnregisterBusEvent;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.playlists.PlaylistViewHolder;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.views.DownloadImageProgress;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Special adapter for all user favorites
 */
public class FavoritesAdapter extends ListeningAdapter<FavoritesAdapter.FavoritesViewHolder> {
    public static final String TAG = FavoritesAdapter.class.getSimpleName();
    /**
     * View types returned by getItemViewType; onCreateViewHolder treats any value other than
     * ITEM_TYPE_DEFAULT as swiped.
     */
    public static final int ITEM_TYPE_DEFAULT = 0;
    public static final int ITEM_TYPE_SWIPED = 1;

    /**
     * Held weakly, so the adapter does not keep the callback alive; every use checks both the
     * reference and get() for null.
     */
    private WeakReference<FavoritesAdapterCallback> mAdapterCallback;
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Starts as an empty reference, so get() gives null instead of the field being null before any
     * header is bound.
     */
    private WeakReference<PlaylistViewHolder> playlistHolderReference = new WeakReference<PlaylistViewHolder>(null);
    /**
     * One flag per cursor row, indexed by adapter position minus numberOfHeaders.
     */
    private List<Boolean> mIsItemSwiped;


    /* CONSTRUCTORS */
    public FavoritesAdapter(Cursor cursor, Context context, FavoritesAdapterCallback adapterCallback) {
        super(cursor);
        mContext = context;
        mAdapterCallback = new WeakReference<FavoritesAdapterCallback>(adapterCallback);
        mIsItemSwiped = new ArrayList<>();
    }

    public void setAdapterCallback(FavoritesAdapterCallback adapterCallback) {
        mAdapterCallback = new WeakReference<FavoritesAdapterCallback>(adapterCallback);
    }

    @Override
    public void onBindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderHolder(holder, position);
        final PlaylistViewHolder h = (PlaylistViewHolder) holder;
        // The header holder is remembered only weakly, and it is marked as coming from favorites
        // before attachData runs.
        playlistHolderReference = new WeakReference<PlaylistViewHolder>(h);
        h.isFromFavorites = true;
        h.attachData();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        final FavoritesViewHolder h = (FavoritesViewHolder) holder;
        // Each bind builds a fresh song object from the cursor's current row.
        MusicFeed mf = OfflineSong.fromCursor(cursor);
        h.attachData(mf);

        // The holder showing the playing song becomes mCurrentPlayingHolder and starts polling
        // progress. Every other holder stops listening, so a reused holder no longer updates for a
        // song it has stopped showing.
        if (mCurrentPlayingSong != null && mCurrentPlayingSong.equals(mf)) {
            L.d(TAG, "find a suitable holder for current song");
            mCurrentPlayingHolder = h;
            mCurrentPlayingHolder.startListening();
            h.imvCover.setPlaying();
        } else {
            h.stopListening();
            h.imvCover.setUnused();
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            int size = cursor.getCount();
            // The callback learns whether the new cursor is empty before the base adapter swaps
            // it.
            if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                mAdapterCallback.get().onFavouritesSwapped(size == 0);
            }
           // Keeps one flag per row. When rows were added or removed the old flags belong to
           // other rows, so they start afresh; otherwise they stay with their rows.
           if (mIsItemSwiped.size() != size) {
               mIsItemSwiped.clear();
           }
           // Example: 3 flags and a 5-row cursor. The list is cleared, then the loop runs for i =
           // 0..4 and adds five false flags. With 5 flags and 5 rows, the loop adds nothing and
           // the flags are kept.
           for (int i = mIsItemSwiped.size(); i < size; i++) {
                mIsItemSwiped.add(new Boolean(false));
            }
        } else {
            // A null cursor counts as empty; the flags are left as they are.
            if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                mAdapterCallback.get().onFavouritesSwapped(true);
            }
        }

        return super.swapCursor(cursor);
    }

    public void notifyElementChanged(final int position) {
        // When the base adapter's handler is null, nothing is posted and the row is not refreshed.
        // Otherwise notifyItemChanged runs later on the handler instead of inside the current
        // call.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavoritesViewHolder holder;

        if (viewType == ITEM_TYPE_DEFAULT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.favorites_list_item, parent, false);
            holder = new FavoritesViewHolder(v);
        } else {
            // The swiped layout gets a FavoritesViewHolderSwiped, which is still a
            // FavoritesViewHolder, so onBindViewHolder's cast holds for both types.
            View v = LayoutInflater.from(mContext).inflate(R.layout.favorites_list_item_swiped, parent, false);
            holder = new FavoritesViewHolderSwiped(v);
        }

        return holder;
    }

    /**
     * @param position is taken from ViewHolder
     */
    public void notifyItemSwiped(int position) {
        // This only sets the flag. The row shows its swiped layout after it is rebound, for
        // example through notifyElementChanged. ArrayList.set throws when the index is outside the
        // flag list.
        mIsItemSwiped.set(position - numberOfHeaders, new Boolean(true));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with numberOfHeaders 1, position 3 reads flag 2 when the list holds at least 3
        // flags. A position past the end of the list, as before swapCursor has filled it, falls
        // back to ITEM_TYPE_DEFAULT.
        return (mIsItemSwiped.size() > position - numberOfHeaders && mIsItemSwiped.get(position - numberOfHeaders)) ? ITEM_TYPE_SWIPED : ITEM_TYPE_DEFAULT;
    }

    /*ITEM VIEW HOLDERS*/

    /**
     * VIEW HOLDER FOR MUSICFEEDS
     */
    public class FavoritesViewHolder extends MusicFeedViewHolder {

        @Nullable
        @BindView(R.id.download_progress)
        DownloadImageProgress downloadProgress;

        @BindView(R.id.song_item_root)
        public View swipeableView;
        @BindView(R.id.favorites_list_item_parent)
        View parentView;

        /**
         * Built once per holder by prepareAnimations and reused on each restorePosition.
         */
        private ObjectAnimator mRestoreAnimation;

        public FavoritesViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // imvCover is a bound field, so this must come after bind; cover clicks go to the same
            // onClick as the row root set by the superclass.
            imvCover.setOnClickListener(this);
            // This needs swipeableView, so it must come after bind.
            prepareAnimations();
        }

        @Override
        public void attachData(MusicFeed mf) {
            // The row background shows download status: one selector for SUCCESS and the other for
            // every other status.
            if (mf instanceof OfflineSong) {
                Log.d("DownloadStatusInf", ((OfflineSong) mf).status.toString());
                if (((OfflineSong) mf).status == OfflineSong.Status.SUCCESS) {
                    itemRoot.setBackgroundResource(R.drawable.selector_pressed_item_white);
                } else {
                    itemRoot.setBackgroundResource(R.drawable.selector_pressed_item_downloaded);
                }
            }

            this.mf = mf;
            // Holders are rebound many times, and EventBus rejects a second registration of the
            // same subscriber. Registration happens after mf is set, so the event handlers always
            // have a song to compare with.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            if (downloadProgress != null) {
                downloadProgress.refreshProgress();
            }

            // This writes to the adapter's shared mDisplayImageOptions, which is rebuilt on every
            // bind because the placeholder image depends on this song's mini cover.
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .resetViewBeforeLoading()
                    .showImageForEmptyUri(mf.getMiniCover())
                    .showStubImage(mf.getMiniCover())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            String url = mf.getSmallestPreviewUrl();
            // An image load is skipped for a null URL and for the literal text "null" in any case;
            // the old cover was not cleared here.
            if (url != null && !url.equalsIgnoreCase("null")) {
                App.getImageLoader().displayImage(url, imvCover.getBackgroundImageView(), mDisplayImageOptions);
            }
            tvTitle.setText(mf.title);
            tvGroup.setText(mf.artist);

            // A reused holder may still be offset or faded from a swipe, so position and opacity
            // are reset on every bind.
            swipeableView.setTranslationX(0);
            swipeableView.setAlpha(1);
        }

        @OnClick(R.id.song_item_generate)
        public void generate() {
            L.d(TAG, "onGenerate click");
            if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                mAdapterCallback.get().onGenerateClick(this);
            }
        }

        public void restorePosition() {
            L.d(TAG, "prepare to restore, current transX = " + swipeableView.getTranslationX());
            // With a single target value, the animator moves swipeableView from its current
            // translation back to 0 over 1800 ms.
            mRestoreAnimation.start();
        }

        private void prepareAnimations() {
            mRestoreAnimation = ObjectAnimator.ofFloat(swipeableView, View.TRANSLATION_X, 0);
            mRestoreAnimation.setDuration(1800);
            // Every listener method is empty, so the animation has no side effects when it ends or
            // is cancelled.
            mRestoreAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        //                              EVENTS                    //

        @SuppressWarnings("unused")
        public void onEvent(DownloadProgressEvent event) {

            // Progress for other songs is ignored; songId is compared with equals, so it must not
            // be null.
            if (event.songId.equals(mf.songID)) {
                L.d(TAG, "onChangeProgress = " + event.progressValue);
                if (downloadProgress != null) {
                    downloadProgress.setProgress(event.progressValue);
                }
                // Only an exact 100 switches the row to the downloaded background.
                if (event.progressValue == 100) {
                    itemRoot.setBackgroundResource(R.drawable.selector_pressed_item_downloaded);
                }
            }
        }

        @SuppressWarnings("unused")
        public void onEvent(UnregisterBusEvent unregisterBusEvent) {
            // Each registered holder that receives this event unregisters itself, and attachData
            // registers it again on its next bind.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                // The callback gets the row index, which is the adapter position minus the
                // headers.
                mAdapterCallback.get().onItemClick(mf, getAdapterPosition() - numberOfHeaders);
            }
        }
    }

    /**
     * VIEW HOLDER FOR SWIPED MUSICFEEDS
     */
    public class FavoritesViewHolderSwiped extends FavoritesViewHolder {

        @BindView(R.id.song_item_positive_icon)
        public FontedTextView tvDelete;
        @BindView(R.id.song_item_negative_icon)
        public FontedTextView tvDownload;
        @BindView(R.id.undercover_layer)
        public View mUnderCover;

        public FavoritesViewHolderSwiped(View itemView) {
            super(itemView);
            // Binds the swiped layout's extra fields: the delete and download buttons and the
            // under-cover layer.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void attachData(MusicFeed mf) {
            // Swipe colours and labels are set before super.attachData, which then sets the row
            // background and resets the swipe offset.
            changeSwipeElement(mf);

            super.attachData(mf);
        }

        private void changeSwipeElement(MusicFeed mf) {
            if (mf instanceof OfflineSong) {
                // A downloaded song gets a white layer and a remove-from-device label. Any other
                // status gets the downloaded colour and a download label.
                if (((OfflineSong) mf).status == OfflineSong.Status.SUCCESS) {
                    mUnderCover.setBackgroundColor(ContextCompat.getColor(App.get(), android.R.color.white));
                    tvDownload.setText(R.string.fav_swipe_remove_device);
                    tvDownload.setBackgroundResource(R.drawable.fav_song_swipe_button_gray);
                    tvDelete.setBackgroundResource(R.drawable.fav_song_swipe_button_gray);
                } else {
                    mUnderCover.setBackgroundColor(ContextCompat.getColor(App.get(), R.color.item_downloaded_color));
                    tvDownload.setText(R.string.fav_swipe_download);
                    tvDownload.setBackgroundResource(R.drawable.fav_song_swipe_button_white);
                    tvDelete.setBackgroundResource(R.drawable.fav_song_swipe_button_white);
                }
            }
        }


        @OnClick(R.id.song_item_positive_icon)
        public void onDeleteAccepted() {
            L.d(TAG, "onUndercover click");
            AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_FAVOURITES, AnalyticsHelper.REMOVE_FROM_FAV_FROM_FAVOURITES_PAGE);
            // A negative adapter position means the holder is not laid out. In that case the flag
            // is left alone and the callback is not told.
            if (getAdapterPosition() >= 0) {
                // The flag is cleared before the callback runs, so a rebind triggered by the
                // callback picks the default layout.
                mIsItemSwiped.set(getAdapterPosition() - numberOfHeaders, new Boolean(false));
                if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                    mAdapterCallback.get().onDeleteAccepted(this);
                }
            }
        }

        @OnClick(R.id.song_item_negative_icon)
        public void onClickDownload() {
            DownloadService downloadService = DownloadService.getDownloadService();
            // Nothing happens while no DownloadService exists.
            if (downloadService != null) {
                // The song is removed from the device when it is already downloaded or is the item
                // being downloaded now. Its status is set to NOT_ALLOWED before the files are
                // removed. Any other status starts a download.
                if (((OfflineSong) mf).status == OfflineSong.Status.SUCCESS || (downloadService.getItemInProcess() != null && downloadService.getItemInProcess().equals(mf))) {
                    ((OfflineSong) mf).status = OfflineSong.Status.NOT_ALLOWED;
                    if (getAdapterPosition() >= 0) {
                        mIsItemSwiped.set(getAdapterPosition() - numberOfHeaders, new Boolean(false));
                    }
                    App.getFavoritesManager().removeFilesFav(mf);
                    Toast.makeText(App.get(), R.string.fav_remove_from_device, Toast.LENGTH_SHORT).show();
                } else {
                    if (getAdapterPosition() >= 0) {
                        mIsItemSwiped.set(getAdapterPosition() - numberOfHeaders, new Boolean(false));
                    }
                    downloadService.downloadSong((OfflineSong) mf);
                    Toast.makeText(App.get(), R.string.fav_downloading_started, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @OnClick(R.id.song_item_cancel)
        public void onDeleteRejected() {
            // The flag is cleared even when the callback is gone, so the next rebind shows the
            // default layout.
            if (getAdapterPosition() >= 0) {
                mIsItemSwiped.set(getAdapterPosition() - numberOfHeaders, new Boolean(false));
            }
            L.d(TAG, "onCancel click");

            if (mAdapterCallback != null && mAdapterCallback.get() != null) {
                mAdapterCallback.get().onDeleteCancelled(this);
            }
        }
    }

    @Override
    public void bindAdapterToPlayer() {
        L.d(TAG, "bind adapter");

        // Registers the adapter with the player and reads the selected song, then posts a full
        // refresh. That refresh lets onBindViewHolder find the holder for the playing song. An
        // exception from the refresh is only printed.
        App.getPlayerController().addCallback(this);

        mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FavoritesAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
