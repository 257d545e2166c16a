/*
 * Binds one song to a row of a song-picking list, showing its title, artist and cover, plus a
 * checkbox for whether the song is chosen. The checkbox state comes from the listener's
 * isSongChosen on each attachData. A tap on the checkbox or on the whole row flips the local flag
 * and reports the song to the listener as chosen or removed. The listener is held only weakly, so
 * once it is collected, taps still flip the box but report nothing. attachData must run before a
 * row tap, because clickElement reports the song that attachData stored.
 */
package com.draralix.musicsense.playlists.chooseSongs;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

public class ChooseViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Set by attachData and read by clickElement. It is null until the first bind.
     */
    private MusicFeed song;

    @BindView(R.id.choose_main_layout)
    RelativeLayout mChooseMainLayout;

    @BindView(R.id.checkBox)
    CheckBox mCheckBox;

    @BindView(R.id.choose_item_image)
    ImageView mChooseItemImage;

    @BindView(R.id.song_item_title)
    FontedTextView mSongItemTitle;

    @BindView(R.id.song_item_subtitle)
    FontedTextView mSongItemSubtitle;

    /**
     * Local mirror of the checkbox. Every attachData resets it from the listener, so a recycled
     * holder does not carry over the previous song's state.
     */
    private boolean isChecked = false;

    protected DisplayImageOptions mDisplayImageOptions;
    /**
     * Every use checks both the reference and get() for null, because the listener may be
     * collected while rows are still alive.
     */
    WeakReference<ChooseElementsAdapter.OnSongChoose> chooseWeakReference;

    public ChooseViewHolder(View itemView, ChooseElementsAdapter.OnSongChoose onSongChoose)
    {
        super(itemView);
        chooseWeakReference = new WeakReference<ChooseElementsAdapter.OnSongChoose>(onSongChoose);
        ButterKnife.bind(this, itemView);
    }

    public void loadImage(ImageView view, String first, String second, int placeHolder)
    {
        // The options are rebuilt on each call. placeHolder shows while loading and for an empty
        // URI, and images are cached in memory and on disc and downscaled by powers of two.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .showImageForEmptyUri(placeHolder)
                .showStubImage(placeHolder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        loadImage(view, first, second, mDisplayImageOptions, null, placeHolder);
    }

    public void loadImage(ImageView view,
                          String first, String second, DisplayImageOptions dio, ImageLoadingListener listener, int placeHolder)
    {
        // first wins unless it is empty or the text "null" in any case. For example, first "" with
        // second "x" loads "x". If second is null or "null", displayImage is not called and the
        // view keeps what it showed. An empty second is still passed on.
        String imageUrlForLoad = first;
        if (TextUtils.isEmpty(imageUrlForLoad) || imageUrlForLoad.equalsIgnoreCase("null"))
        {
            imageUrlForLoad = second;
            if (imageUrlForLoad == null || imageUrlForLoad.equalsIgnoreCase("null"))
            {
            }
            else
            {
                App.getImageLoader().displayImage(imageUrlForLoad, view,
                        dio, listener);
            }
        }
        else
        {
            App.getImageLoader().displayImage(imageUrlForLoad, view,
                    dio, listener);
        }

    }

    public void attachData(final MusicFeed mf)
    {
        song = mf;
        mSongItemTitle.setText(mf.title);
        mSongItemSubtitle.setText(mf.artist);
        int placeHolder = mf.getMiniCover();
        loadImage(mChooseItemImage, mf.getDownloadedSmallPreviewUri(),
                  mf.getSmallestPreviewUrl(), placeHolder);
        // With no live listener the row shows unchecked.
        if (chooseWeakReference != null && chooseWeakReference.get() != null)
        {
            if (chooseWeakReference.get().isSongChosen(mf))
            {
                isChecked = true;
            }
            else
            {
                isChecked = false;
            }
        }
        else
        {
            isChecked = false;
        }
        // setChecked does not fire the click listener set below, so restoring the state here
        // reports nothing.
        mCheckBox.setChecked(isChecked);
        // A new listener is set on each bind. It captures mf, so reports always concern the song
        // bound at the time.
        mCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The CheckBox has already toggled itself on this click, and flipping the flag
                // keeps the two in step.
                isChecked = !isChecked;

                if (chooseWeakReference != null && chooseWeakReference.get() != null)
                {
                    if (isChecked)
                    {
                        chooseWeakReference.get().onSongChosen(mf);
                    }
                    else
                    {
                        chooseWeakReference.get().onSongRemoved(mf);
                    }
                }
            }
        });
    }

    public void sendToListener()
    {
    }

    @OnClick(R.id.choose_main_layout)
    public void clickElement()
    {
        // A row tap does not toggle the box itself, so the flag is flipped first and the box is
        // set from it afterwards.
        isChecked = !isChecked;
        if (chooseWeakReference != null && chooseWeakReference.get() != null)
        {
            if (isChecked)
            {
                chooseWeakReference.get().onSongChosen(song);
            }
            else
            {
                chooseWeakReference.get().onSongRemoved(song);
            }
        }
        mCheckBox.setChecked(isChecked);
    }
}
