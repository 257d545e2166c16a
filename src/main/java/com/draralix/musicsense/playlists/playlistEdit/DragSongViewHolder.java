/*
 * Row holder for one song in the draggable playlist editor. It shows the title, the artist and a
 * cover image, and its checkbox mirrors whether the chooser listener holds the song. The listener
 * is held weakly. A tap on either the checkbox or the row flips the local isChecked flag and
 * reports onSongChosen or onSongRemoved. attachData must run before clickElement, because it sets
 * the song that the row click reports. mMoveView is public so that the adapter can hit-test it as
 * the drag handle.
 */
package com.draralix.musicsense.playlists.playlistEdit;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsAdapter;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

public class DragSongViewHolder extends AbstractDraggableItemViewHolder {
    @BindView(R.id.choose_item_image)
    ImageView mChooseItemImage;
    @BindView(R.id.song_item_title)
    FontedTextView mSongItemTitle;
    @BindView(R.id.song_item_subtitle)
    FontedTextView mSongItemSubtitle;

    @BindView(R.id.checkBox)
    CheckBox mCheckBox;

    @BindView(R.id.playlist_move_view)
    public View mMoveView;

    @BindView(R.id.choose_main_layout)
    RelativeLayout mContainer;

    protected DisplayImageOptions mDisplayImageOptions;


    /**
     * If the listener has been collected, taps still toggle the checkbox but report nothing, and
     * attachData shows the row unchecked.
     */
    WeakReference<ChooseElementsAdapter.OnSongChoose> chooseWeakReference;

    public DragSongViewHolder(View v, ChooseElementsAdapter.OnSongChoose chooseListener) {
        super(v);
        chooseWeakReference = new WeakReference<>(chooseListener);
        ButterKnife.bind(this, v);
    }

    /**
     * Builds new options on every call: memory and disc caching, miniCover as both the placeholder
     * and the empty-URI image, and power-of-two downsampling.
     */
    public void loadImage(ImageView image, String localPreviewUrl, String previewUrl, int miniCover) {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .showImageForEmptyUri(miniCover)
                .showStubImage(miniCover)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        loadImage(image, localPreviewUrl, previewUrl, mDisplayImageOptions, null, miniCover);
    }

    public void sendToListener(){
    }

    public void loadImage(ImageView image, String localPreviewUrl, String previewUrl, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener, int miniCover) {
        // The local file is preferred. The literal text "null" in any case counts as missing, so
        // "NULL" falls through to previewUrl. If neither value is usable, no load is started.
        if (!TextUtils.isEmpty(localPreviewUrl) && !localPreviewUrl.equalsIgnoreCase("null")) {
            App.getImageLoader().displayImage(localPreviewUrl, image, displayImageOptions, imageLoadingListener);
        } else {
            if (previewUrl != null &&
                    !previewUrl.equalsIgnoreCase("null")) {
                App.getImageLoader().displayImage(previewUrl, image,
                        displayImageOptions, imageLoadingListener);
            }
        }
    }

    /**
     * Local copy of the checked state, recomputed from the listener on every attachData.
     */
    private boolean isChecked = false;

    private MusicFeed song;

    public void attachData(final MusicFeed mf) {
        this.song = mf;
        mSongItemTitle.setText(mf.title);
        mSongItemSubtitle.setText(mf.artist);

        int iconRes = mf.getMiniCover();

        loadImage(mChooseItemImage, mf.getDownloadedSmallPreviewUri(),  mf.getSmallestPreviewUrl(), iconRes);


        // For example, when the listener's set contains mf, the checkbox is drawn checked; if the
        // listener is gone, it is drawn unchecked.
        if(chooseWeakReference != null && chooseWeakReference.get() != null) {
            if(chooseWeakReference.get().isSongChosen(mf)) {
                isChecked = true;
            } else {
                isChecked = false;
            }
        } else {
            isChecked = false;
        }

        mCheckBox.setChecked(isChecked);

        // A new listener is set on each bind, replacing the previous one, so a recycled row
        // reports the song it currently shows.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself on this click, so flipping isChecked
                // keeps the two in step.
                isChecked = !isChecked;
                if(chooseWeakReference != null && chooseWeakReference.get() != null) {
                    if(isChecked) {
                        chooseWeakReference.get().onSongChosen(mf);
                    } else  {
                        chooseWeakReference.get().onSongRemoved(mf);
                    }
                }
            }
        });
    }

    @OnClick(R.id.choose_main_layout)
    public void clickElement() {
        // A row tap does not change the CheckBox, so the new state is pushed to it explicitly
        // after the listener is told.
        isChecked = !isChecked;
        if(chooseWeakReference != null && chooseWeakReference.get() != null) {
            if(isChecked) {
                chooseWeakReference.get().onSongChosen(song);
            } else  {
                chooseWeakReference.get().onSongRemoved(song);
            }
        }
        mCheckBox.setChecked(isChecked);
    }



}
