/*
 * A dialog for choosing a station cover: from the library, from a photo, or from a horizontal
 * strip of the given songs' large images. show() stores the songs in the arguments and sets the
 * listener. onCreateView reads the songs back, binds the views, makes the window fullscreen with a
 * transparent background, and fills the strip. The inner adapter keeps each image URL once, in
 * first-seen order, and drops a tile whose image fails to load. Button and image taps go to
 * OnSelectorClickListener, and a tap on the root dismisses the dialog.
 */
package com.draralix.musicsense.playlists.coverChange;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class EditStationSelector extends DialogFragment
{
    /**
     * Used both as the fragment tag in show and as the log tag.
     */
    public static final String TAG = EditStationSelector.class.getSimpleName();
    private static final String SONGS = "songs";

    @BindView(R.id.edit_station_text_library)
    View mLibraryButton;
    @BindView(R.id.edit_station_text_photo)
    View mPhotoButton;
    @BindView(R.id.edit_station_selector_root)
    View mRoot;
    @BindView(R.id.edit_station_image_recycler)
    RecyclerView mRecyclerView;

    /**
     * May be null, for example after the system recreates the fragment. Every use checks it, so
     * taps then do nothing.
     */
    private OnSelectorClickListener mListener;

    private Unbinder unbinder;
    protected ArrayList<MusicFeed> songs;

    private EditStationImageAdapter mImageAdapter;

    /**
     * songs go into the arguments, so they survive the system recreating the fragment; the
     * listener is a plain field and does not. songs must be non-null, since the adapter iterates
     * it. commitAllowingStateLoss permits showing after state is saved.
     */
    public static EditStationSelector show(FragmentManager fm, ArrayList<MusicFeed> songs,
                                           OnSelectorClickListener listener)
    {
        EditStationSelector selector = new EditStationSelector();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SONGS, songs);
        selector.setArguments(bundle);
        selector.setOnSelectorClickListener(listener);
        fm.beginTransaction().add(selector, TAG).commitAllowingStateLoss();
        return selector;
    }

    public void dismissIt()
    {
        dismiss();
    }

    /**
     * The style is set here so it is in place before the dialog is created. Fragments are
     * recreated through this no-argument constructor.
     */
    public EditStationSelector()
    {
        setStyle(STYLE_NORMAL, R.style.DialogVerticalAnimationStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.edit_station_selector_dialog, container, false);
        // Must be read before initRecycler, whose adapter iterates the list.
        songs = (ArrayList<MusicFeed>) getArguments().getSerializable(SONGS);
        unbinder = ButterKnife.bind(this, root);

        // These window changes need the dialog, which a shown DialogFragment already has by this
        // point. The transparent background leaves only the layout visible, and FILL_HORIZONTAL
        // stretches it to full width.
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        initRecycler();
        return root;
    }

    public void setOnSelectorClickListener(OnSelectorClickListener listener)
    {
        this.mListener = listener;
    }

    @OnClick(R.id.edit_station_text_photo)
    void onPhotoClick()
    {
        if (mListener != null)
        {
            mListener.onClickToPhoto();
        }
    }

    @OnClick(R.id.edit_station_text_library)
    void onLibraryClick()
    {
        if (mListener != null)
        {
            mListener.onClickToLibrary();
        }
    }

    /**
     * Taps on the library or photo views are handled by those views, so only taps elsewhere on the
     * root reach this handler.
     */
    @OnClick(R.id.edit_station_selector_root)
    void onRootClick()
    {
        dismiss();
    }

    void initRecycler()
    {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setVisibility(View.VISIBLE);
        mImageAdapter = new EditStationImageAdapter(songs);
        mRecyclerView.setAdapter(mImageAdapter);
    }

    public class EditStationImageAdapter extends RecyclerView.Adapter<ImageViewHolder> implements ImageViewHolder.ImageViewHolderListener
    {
        /**
         * Distinct large-image URLs of the songs. Tiles are removed from it when their image
         * fails.
         */
        private ArrayList<String> images;

        public EditStationImageAdapter(ArrayList<MusicFeed> songs)
        {
            // A LinkedHashSet drops duplicates and keeps first-seen order. For example, songs with
            // images A, B, A give [A, B]. A null URL is kept once, and its tile loads nothing.
            LinkedHashSet<String> songsImages = new LinkedHashSet<String>();
            for (MusicFeed song : songs)
            {
                // String.valueOf makes a null URL log as "null" instead of throwing.
                Log.d(TAG, String.valueOf(song.getImageLarge()));
                songsImages.add(song.getImageLarge());
            }
            images = new ArrayList<String>();
            images.addAll(songsImages);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.image_list_item, parent, false);
            return new ImageViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position)
        {
            holder.attachData(images.get(position));
        }

        @Override
        public int getItemCount()
        {
            return images == null ? 0 : images.size();
        }

        @Override
        public void onImageItemClick(ImageViewHolder vh)
        {
            if (mListener != null)
            {
                mListener.onImageClick(vh);
            }
        }

        @Override
        public void onImageLoadingFailed(ImageViewHolder vh)
        {
            try
            {
                // The position is looked up at failure time, because earlier removals shift it.
                // NO_POSITION means the holder is no longer bound, and the size check guards
                // against a list that has already shrunk. For example, when B fails in [A, B, C],
                // index 1 is removed, leaving [A, C], and C slides left.
                int position = vh.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < images.size())
                {
                    images.remove(position);
                    notifyItemRemoved(position);
                }
            }
            catch (Exception e)
            {
                // Failures here are only logged, so a bad removal never crashes the dialog.
                Crashlytics.logException(e);
            }
        }
    }

    public interface OnSelectorClickListener
    {
        void onClickToLibrary();

        void onClickToPhoto();

        void onImageClick(ImageViewHolder vh);
    }
}
