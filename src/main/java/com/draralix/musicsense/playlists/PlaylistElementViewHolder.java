/*
 * Shows one playlist as a card with its picture and name, and opens that playlist's page when the
 * card is tapped. atachData stores the playlist and loads its image through Picasso. The click
 * handler later reads that stored playlist together with the favorites flag and user id given at
 * construction. The view fields are filled by ButterKnife.bind in the constructor, so nothing may
 * touch them before it runs.
 */
package com.draralix.musicsense.playlists;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playlists.playlistPage.PlaylistPageFragment;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

public class PlaylistElementViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.playlist_text_item)
    FontedTextView mText;

    @BindView(R.id.playlist_image_item)
    ImageView mPlaylistImage;
    /**
     * Weak reference: once the context is collected, clickElement does nothing.
     */
    private WeakReference<Context> contextReference;

    Playlist playlist;
    String userId;
    private boolean isFromFavorites = false;

    public PlaylistElementViewHolder(View itemView, Context context, boolean isFromFavorites, String userId) {
        super(itemView);
        contextReference = new WeakReference<>(context);
        this.isFromFavorites = isFromFavorites;
        this.userId = userId;
        // Fills mText and mPlaylistImage and wires the card_view click; atachData and clickElement
        // both depend on this having run.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Must run before a click, since clickElement passes the playlist stored here. An empty image
     * clears the card's picture and any load still pending for it; a null name leaves the text
     * untouched, so it keeps whatever it showed before.
     */
    public void atachData(Playlist playlist) {
        this.playlist = playlist;
        if (!TextUtils.isEmpty(playlist.image)) {
            Uri uri = Uri.parse(playlist.image);
            if (uri != null) {
                // Loading into the same ImageView supersedes any request still pending for it from
                // an earlier binding of this recycled card.
                Picasso.with(App.get()).load(uri).into(mPlaylistImage);
            }
        } else {
            Picasso.with(App.get()).cancelRequest(mPlaylistImage);
            mPlaylistImage.setImageDrawable(null);
        }

        if (playlist.name != null) {
            mText.setText(playlist.name);
        }
    }

    @OnClick(R.id.card_view)
    public void clickElement() {
        // Skipped when the context is gone. Otherwise it opens the page for the playlist last
        // bound, which is null if atachData never ran.
        if (contextReference != null && contextReference.get() != null)
            PlaylistPageFragment.start(contextReference.get(), playlist, isFromFavorites, userId);
    }

}
