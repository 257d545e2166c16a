/*
 * Drives a playlist page header: cover image, title, song count, description, like control and
 * play button, all bound to views by ButterKnife. After construction, attachData or attachPlaylist
 * fills it. attachPlaylist picks the mode: view mode shows likes and hands play clicks to
 * PlaylistPageFragment, while edit mode makes title and description editable and reports the first
 * edit of each to the ChangeListener. addCoverClick opens an EditStationSelector over the songs,
 * whose callbacks load the chosen cover into the header with Picasso and record it in
 * currentImage. startListening and stopListening register the holder with the player controller,
 * so onStateChanged keeps the play icon in step with playback.
 */
package com.draralix.musicsense.playlists.playlistPage;

import android.content.ContentValues;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.api.keys.PlaylistKeys;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.editprofile.easyphotopicker.EasyImage;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;
import com.draralix.musicsense.playlists.coverChange.EditStationSelector;
import com.draralix.musicsense.playlists.coverChange.ImageViewHolder;
import com.draralix.musicsense.playlists.playlistEdit.PlaylistSaverFragment;
import com.draralix.musicsense.util.PlaylistUtil;
import com.draralix.musicsense.util.SocialLikeUtil;
import com.draralix.musicsense.views.withfont.FontedEditText;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.draralix.android.FFmpegMediaPlayer;

public class AddCoverHolder implements EditStationSelector.OnSelectorClickListener, PlayerControllerCallback, PlaylistKeys {

    /**
     * Tag attached to the like and dislike requests sent from socialLike.
     */
    public static final String TAG = AddCoverHolder.class.getName();

    @BindView(R.id.header_cover_image)
    ImageView headerCoverImage;

    @BindView(R.id.song_item_title)
    FontedEditText songItemTitle;

    @BindView(R.id.song_item_subtitle)
    FontedTextView songItemSubtitle;

    @BindView(R.id.playlist_add_cover_view)
    View addCoverButton;

    @BindView(R.id.playlist_play_button)
    ImageView mPlayImage;

    @BindView(R.id.playlist_play_frame_button)
    View mPlayButton;

    @BindView(R.id.header_placeholder)
    ImageView mHeaderPlaceHolder;

    @BindView(R.id.add_cover_edit_station_desc)
    FontedEditText mDescEdit;

    @BindView(R.id.item_like_layout)
    View mLikeLayout;

    @BindView(R.id.item_like_image)
    ImageView mLikeImage;

    @BindView(R.id.item_like_count)
    FontedTextView mLikeCount;

    /**
     * Last chosen cover as a string, set by changeImage (Uri text) and onImageClick (selector
     * image); stays null until one is chosen.
     */
    public String currentImage;
    /**
     * Songs offered to the cover selector; attachPlaylist also uses their count for the subtitle,
     * so it must be non-null there.
     */
    private ArrayList<MusicFeed> songs;

    /**
     * Weak so the holder does not keep the fragment alive; every use checks get() for null first.
     */
    WeakReference<CoreFragment> fragmentRef;

    /**
     * Set by addCoverClick, dismissed by each selector callback and cleared by clearData.
     */
    EditStationSelector selectorFragment;
    /**
     * Guards against registering or removing the player callback twice.
     */
    private boolean isListening = false;
    /**
     * Local mirror of play state: flipped at once on a play click, then overwritten by
     * onStateChanged when the player reports.
     */
    private boolean isPlaying = false;
    private boolean isEditMode = false;

    private PlaylistSaverFragment.ChangeListener changeListener;
    private Playlist playlist;
    private String userId;

    /**
     * Leaves the add-cover view and like layout visible; the view must contain every bound id,
     * since the binding looks each one up as required.
     */
    public AddCoverHolder(View view, CoreFragment f, ArrayList<MusicFeed> songs) {
        fragmentRef = new WeakReference<>(f);
        this.songs = songs;
        ButterKnife.bind(this, view);
    }

    /**
     * Hides the add-cover view in view mode and the like layout in edit mode, but does not store
     * the flag, so isEditMode stays false until attachPlaylist sets it.
     */
    public AddCoverHolder(View view, CoreFragment f, boolean isEditMode) {
        fragmentRef = new WeakReference<>(f);
        ButterKnife.bind(this, view);
        if (!isEditMode) {
            addCoverButton.setVisibility(View.INVISIBLE);
        }
        if (isEditMode) {
            mLikeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header without a Playlist; the caller supplies the count instead of it being taken
     * from songs.
     */
    public void attachData(String title, String desc, int number, ArrayList<MusicFeed> songs) {
        if (!TextUtils.isEmpty(desc)) {
            mDescEdit.setText(desc);
        } else {
            mDescEdit.setVisibility(View.GONE);
        }

        songItemTitle.setText(title);
        this.songs = songs;
        changeNumberText(number);
    }

    /**
     * isEditMode, playlist and userId are stored here; socialLike reads playlist and userId, so it
     * needs this call first.
     */
    public void attachPlaylist(Playlist playlist, ArrayList<MusicFeed> songs, boolean isEditMode, String userId) {
        this.songs = songs;
        this.isEditMode = isEditMode;
        this.playlist = playlist;
        this.userId = userId;

        if (!isEditMode) {
            showLikes(playlist);
        }

        String playlistId = App.getPlayerController().getCurrentPlaylistId();
        boolean isPlayingNow = App.getPlayerController().isPlaying();
        // Shows pause only when the controller's current playlist id equals this playlist's id and
        // it is playing; if another playlist plays, the icon shows play.
        isPlaying = playlistId != null && playlistId.equals(playlist.id) && isPlayingNow;
        changePlayingState(isPlaying);

        // An empty description stays visible in edit mode so the user can type one.
        if (!TextUtils.isEmpty(playlist.description)) {
            mDescEdit.setText(playlist.description);
        } else if (!isEditMode) {
            mDescEdit.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(playlist.image)) {
            Uri imageUri = Uri.parse(playlist.image);
            if (imageUri != null) {
                // The placeholder is hidden only after a successful load; on error it stays over
                // the header.
                Picasso.with(App.get()).load(imageUri).into(headerCoverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Checked because the load finishes later, possibly after unbind has set
                        // the view fields to null.
                        if (mHeaderPlaceHolder != null) {
                            mHeaderPlaceHolder.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
        changeNumberText(songs.size());
        songItemTitle.setText(playlist.name);

        if (!isEditMode) {
            addCoverButton.setVisibility(View.INVISIBLE);
            // Flips the icon before the fragment acts so the tap shows at once; the player's later
            // onStateChanged sets the final state.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlaying = !isPlaying;
                    changePlayingState(isPlaying);
                    if (fragmentRef.get() != null) {
                        ((PlaylistPageFragment) fragmentRef.get()).onPlaylistPlayClick();
                    }
                }
            });
        } else {
            mDescEdit.setVisibility(View.VISIBLE);
            mDescEdit.setFocusableInTouchMode(true);
            // Watchers report only the first edit and then detach themselves
            mDescEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    dataChanged();
                    mDescEdit.removeTextChangedListener(this);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            songItemTitle.setFocusableInTouchMode(true);
            songItemTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    dataChanged();
                    songItemTitle.removeTextChangedListener(this);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    /**
     * Sets the heart icon from socialLiked and the count text as SocialLikeUtil formats
     * socialLikesCount.
     */
    private void showLikes(Playlist playlist) {
        changeLikeState(playlist.socialLiked);
        String numberText = SocialLikeUtil.getNumberText(playlist.socialLikesCount);
        mLikeCount.setText(numberText);
    }

    private void changeLikeState(boolean isLiked) {
        if (mLikeImage != null) {
            mLikeImage.setImageResource(isLiked ? R.drawable.social_like_full : R.drawable.social_like);
        } else {
            Crashlytics.log("mLikeImage is null");
        }
    }


    /**
     * Both replies are ignored: socialLike has already changed the local count, flag and database
     * row before the request completes.
     */
    ConnectionCallback<JsonObject> callbackLike = new ConnectionCallback<JsonObject>() {
        @Override
        public void success(JsonObject responseEntity) {

        }

        @Override
        public void error(String errorCode) {

        }
    };

    /**
     * Example: liked with count 5 sends a dislike, sets the count to 4, writes 4 to likes_count,
     * clears socialLiked and shows the empty heart.
     */
    @OnClick(R.id.item_like_layout)
    public void socialLike() {
        if (playlist.socialLiked) {
            RequestUtil.MusicFeed.withTag(TAG).socialDisLikePlaylist(playlist.id, userId, callbackLike);
            playlist.socialLikesCount--;

            // Writes the new count into the local playlists table so other screens reading it see
            // the same number.
            ContentValues changedFileds = new ContentValues();
            changedFileds.put("likes_count", playlist.socialLikesCount);
            // Only the row with this playlist's id, not others that share its name.
            App.get().getContentResolver().update(Tables.PlaylistColumns.CONTENT_URI, changedFileds, "id=?", new String[]{playlist.id});

        } else {
            RequestUtil.MusicFeed.withTag(TAG).socialLikePlaylist(playlist.id, userId, callbackLike);
            playlist.socialLikesCount++;

            ContentValues changedFileds = new ContentValues();
            changedFileds.put("likes_count", playlist.socialLikesCount);
            App.get().getContentResolver().update(Tables.PlaylistColumns.CONTENT_URI, changedFileds, "id=?", new String[]{playlist.id});
        }
        // Flipped only after the branch, which must read the state from before the tap.
        playlist.socialLiked = !playlist.socialLiked;
        showLikes(playlist);
    }

    /**
     * Drops the song list and selector reference; views and the player callback are left as they
     * are.
     */
    public void clearData() {
        songs = null;
        selectorFragment = null;
    }

    /**
     * A null Uri is ignored, leaving currentImage and the header unchanged.
     */
    public void changeImage(Uri uri) {
        if (uri != null) {
            currentImage = uri.toString();
            Picasso.with(App.get()).load(uri).into(headerCoverImage, new Callback() {
                @Override
                public void onSuccess() {
                    mHeaderPlaceHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {

                }
            });
        }

    }

    /**
     * Repeated calls register only once; pair each start with stopListening so the controller
     * drops this holder.
     */
    public void startListening() {
        if (!isListening) {
            isListening = true;
            App.getPlayerController().addCallback(this);
        }
    }


    public void stopListening() {
        if (isListening) {
            isListening = false;
            App.getPlayerController().removeCallback(this);
        }
    }
    /**
     * Subtitle text is whatever PlaylistUtil formats for the count.
     */
    private void changeNumberText(int number) {
        songItemSubtitle.setText(PlaylistUtil.getNumberText(number));
    }

    /**
     * Does nothing until setChangeListener has supplied a listener.
     */
    private void dataChanged() {
        if (changeListener != null) {
            changeListener.dataChanged();
        }
    }

    public PlaylistSaverFragment.ChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(PlaylistSaverFragment.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Returns null once the binding is cleared; otherwise the text typed so far.
     */
    public String getDescription() {
        return mDescEdit != null && mDescEdit.getText() != null ? mDescEdit.getText().toString() : null;
    }

    public String getTitle() {
        return songItemTitle != null && songItemTitle.getText() != null ? songItemTitle.getText().toString() : null;
    }

    @Optional
    @OnClick(R.id.playlist_add_cover_view)
    public void addCoverClick() {
        // Needs the fragment attached to an activity, since the selector is shown through its
        // support fragment manager.
        if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
            selectorFragment = EditStationSelector.show(fragmentRef.get().getActivity().getSupportFragmentManager(), songs, this);
        }

    }

    /**
     * Edit mode uses the un_active drawables for both states; the null check covers views cleared
     * by unbind.
     */
    private void changePlayingState(boolean isPlaying) {
        if (mPlayImage != null) {

            if (!isEditMode) {
                mPlayImage.setImageResource(isPlaying ? R.drawable.pause_mini : R.drawable.play_mini);
            } else {
                mPlayImage.setImageResource(isPlaying ? R.drawable.pause_mini_un_active : R.drawable.play_mini_un_active);
            }
        }
    }

    @Override
    public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite) {

    }

    @Override
    public void onSongChanged(MusicFeed song, int position) {

    }

    @Override
    public void onPlayerPrepared() {

    }

    /**
     * The only player callback here that does anything; it corrects any guess made by the play
     * click.
     */
    @Override
    public void onStateChanged(boolean isPlaying) {

        this.isPlaying = isPlaying;
        changePlayingState(isPlaying);

    }

    @Override
    public void onSongPreparing() {


    }

    @Override
    public void onSongPrepared() {

    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mediaPlayerObject) {

    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {

    }

    @Override
    public void onClickToLibrary() {
        // The selector is dismissed before the gallery picker opens, on either path.
        if (selectorFragment != null) {
            selectorFragment.dismissIt();
        }
        if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
            EasyImage.openGalleryPicker(fragmentRef.get().getActivity());
        }

    }

    @Override
    public void onClickToPhoto() {
        if (selectorFragment != null) {
            selectorFragment.dismissIt();
        }
        if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
            EasyImage.openCamera(fragmentRef.get().getActivity());
        }

    }

    @Override
    public void onImageClick(ImageViewHolder vh) {
        // An empty image is ignored, yet the selector is still dismissed below.
        if (!TextUtils.isEmpty(vh.mImage)) {
            currentImage = vh.mImage;

            // Enables the save button only when the host is a PlaylistSaverFragment; a picked
            // cover counts as a change.
            if (fragmentRef.get() != null && fragmentRef.get() instanceof PlaylistSaverFragment) {
                ((PlaylistSaverFragment) fragmentRef.get()).setButtonClickable(true);
            }

            Picasso.with(App.get()).load(vh.mImage).into(headerCoverImage, new Callback() {
                @Override
                public void onSuccess() {
                    mHeaderPlaceHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {

                }
            });
        }
        if (selectorFragment != null) {
            selectorFragment.dismissIt();
        }
    }

}
