/*
 * Adapter for the playlist editor. Each row is a song with a checkbox, and rows can be reordered
 * by dragging their handle. Two structures hold the state: songs, whose order is the playlist
 * order and which drags mutate in place, and chosenSongs, which starts with every song and is
 * updated by the holders through onSongChoose. A drag starts only when the touch x falls on the
 * row's move view. An optional ChangeListener hears dataChanged when a song is unchecked and
 * dataChangedWithDrag when one is moved.
 */
package com.draralix.musicsense.playlists.playlistEdit;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playlists.chooseSongs.ChooseElementsAdapter;
import com.draralix.musicsense.views.RippleCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class DraggableSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DraggableItemAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MyDraggableItemAdapter";


    /**
     * A HashSet, so membership follows MusicFeed equals and hashCode, and equal songs collapse
     * into one entry.
     */
    private Set<MusicFeed> chosenSongs;

    /**
     * The caller's own list instance; getSongs returns it, and moves reorder it in place.
     */
    private ArrayList<MusicFeed> songs;

    private WeakReference<Activity> activityWeakReference;


    private String titleName;

    /**
     * One instance is shared by every holder the adapter creates.
     */
    ChooseElementsAdapter.OnSongChoose onSongChoose = new ChooseElementsAdapter.OnSongChoose() {
        @Override
        public void onSongChosen(MusicFeed musicFeed) {
            chosenSongs.add(musicFeed);
        }

        @Override
        public void onSongRemoved(MusicFeed musicFeed) {
            // The listener is told before the song leaves the set. Checking a song calls no
            // listener.
            dataChanged();
            chosenSongs.remove(musicFeed);
        }

        @Override
        public boolean isSongChosen(MusicFeed musicFeed) {
            return chosenSongs.contains(musicFeed);
        }
    };
    private PlaylistSaverFragment.ChangeListener changeListener;

    public DraggableSongAdapter(ArrayList<MusicFeed> songs, String titleName, Activity activity) {

        this.songs = songs;
        if (songs != null) {
            // Every song starts checked.
            chosenSongs = new HashSet<>(songs);
        } else {
            chosenSongs = new HashSet<>();
        }
        this.titleName = titleName;

        activityWeakReference = new WeakReference<>(activity);

        // DraggableItemAdapter required stable ID, and also
        // have to implement the getItemId() method appropriately.
        setHasStableIds(true);
    }

    /**
     * Returns the live set, so it reflects later checkbox changes.
     */
    public Set<MusicFeed> getChosenSongs() {
        return chosenSongs;
    }

    public ArrayList<MusicFeed> getSongs() {
        return songs;
    }

    @Override
    public long getItemId(int position) {

        // The stable id comes from the hash of songID, so it follows the song when drags change
        // its position.
        return songs.get(position).songID.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_song_drag_item, parent, false);
        return new DragSongViewHolder(v, onSongChoose);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DragSongViewHolder) {
            final MusicFeed item = songs.get(position);
            DragSongViewHolder songHolder = (DragSongViewHolder) holder;

            songHolder.attachData(item);

            // The ripple is reapplied on every bind.
            RippleCreator.setRipple(songHolder.mContainer);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Dropping an item where it started changes nothing and calls no listener.
        if (fromPosition == toPosition) {
            return;
        } else {
            // The listener is notified before the list changes. Example: moving from 0 to 2 in
            // [A,B,C] removes A to give [B,C], then inserts it at 2 to give [B,C,A].
            dataChangedWithDrag();
            MusicFeed song = songs.get(fromPosition);

            songs.remove(fromPosition);
            songs.add(toPosition, song);

            notifyItemMoved(fromPosition, toPosition);
        }
    }


    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Returning null puts no range limit on dragging.
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        boolean result = false;
        // x, y --- relative from the itemView's top-left
        if (holder instanceof DragSongViewHolder) {
            final DragSongViewHolder dragHolder = (DragSongViewHolder) holder;
            final View containerView = dragHolder.mContainer;
            final View dragHandleView = dragHolder.mMoveView;

            // Converts the touch x into the container's coordinates; +0.5 and truncation round the
            // translation. Example: left 16 and translation 3.6 give 16 + 4 = 20, so x = 50
            // becomes 30.
            final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);


            // Only x is tested, so a touch anywhere down the handle's column starts a drag.
            result = hitTest(dragHandleView, x - offsetX);
        }

        return result;
    }

    /**
     * Inclusive horizontal bounds, shifted by the rounded translation. Example: with left 200,
     * right 248 and no translation, x = 248 hits and x = 249 misses.
     */
    public static boolean hitTest(View v, int x) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return ((x >= left) && (x <= right));
    }


    /**
     * A no-op until setChangeListener is called.
     */
    private void dataChanged() {
        if (changeListener != null) {
            changeListener.dataChanged();
        }
    }

    private void dataChangedWithDrag() {
        if (changeListener != null) {
            changeListener.dataChangedWithDrag();
        }
    }

    public PlaylistSaverFragment.ChangeListener getChangeListener() {
        return changeListener;
    }

    /**
     * The listener is optional; changes made while none is set are not reported.
     */
    public void setChangeListener(PlaylistSaverFragment.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
