/*
 * Shows one cover-candidate URL in the selector's strip. It loads the image with Picasso at a size
 * set for the gallery height and shows a dot progress indicator while loading. Taps and load
 * failures go to the listener, which the selector's adapter uses to pass the tap on or to remove
 * the failed tile.
 */
package com.draralix.musicsense.playlists.coverChange;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.util.ImageResizer;
import com.draralix.musicsense.views.dilatingdots.DilatingDotsProgressBar;

public class ImageViewHolder extends RecyclerView.ViewHolder
{
    public static final String TAG = ImageViewHolder.class.getSimpleName();
    /**
     * The URL as given to attachData, readable by whoever receives the tap.
     */
    public String mImage;

    @BindView(R.id.edit_station_selector_image_item)
    ImageView mImageView;
    @BindView(R.id.holder_dot_progress)
    DilatingDotsProgressBar mProgress;

    private ImageViewHolderListener mListener;

    public ImageViewHolder(View itemView, ImageViewHolderListener listener)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mListener = listener;

        // Hidden until a load actually starts.
        mProgress.hide();
    }

    public void attachData(String image)
    {
        mImage = image;
        // For a null or empty URL no request is made and the progress indicator is not shown.
        if (image != null && !image.isEmpty())
        {
            mProgress.show();
            // The URL is first passed through ImageResizer with the gallery-height dimension
            // before Picasso fetches it.
            Picasso.with(App.get()).load(ImageResizer.resizeDp(image, R.dimen.edit_station_selector_dialog_gallery_height))
                    .into(mImageView, new ErrorLoadingListener());
        }
    }

    @OnClick(R.id.edit_station_selector_image_item)
    void onImageClick()
    {
        if (mListener != null)
        {
            mListener.onImageItemClick(this);
        }
    }

    public interface ImageViewHolderListener
    {
        void onImageItemClick(ImageViewHolder vh);

        void onImageLoadingFailed(ImageViewHolder vh);
    }

    private class ErrorLoadingListener implements Callback
    {

        @Override
        public void onSuccess()
        {
            mProgress.hide();
        }

        @Override
        public void onError()
        {
            // The progress indicator is hidden before the failure is reported, because the adapter
            // may remove this tile in response.
            mProgress.hide();
            if (mListener != null)
            {
                mListener.onImageLoadingFailed(ImageViewHolder.this);
            }
        }
    }
}
