/*
 * Lists songs, each row selectable, and keeps the set of songs the user has picked. Every holder
 * gets the shared onSongChoose callback and uses it to add a song to chosenSongs, remove one, or
 * ask whether one is there. The adapter tells the screen's OnSongsCheckedListener when that
 * selection goes from empty to one song and from some songs back to empty. getChosenSongs returns
 * the live list itself, so callers share any later changes.
 */
package com.draralix.musicsense.playlists.chooseSongs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.views.RippleCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChooseElementsAdapter extends RecyclerView.Adapter<ChooseViewHolder> {

    private ArrayList<MusicFeed> items;

    private Context context;

    /**
     * Kept in the order songs were picked; contains and remove test membership with MusicFeed's
     * equals.
     */
    private ArrayList<MusicFeed> chosenSongs = new ArrayList<>();

    /**
     * Weak, so the listener may be gone; every call checks get() for null first.
     */
    WeakReference<ChooseElementsFragment.OnSongsCheckedListener> checkedListener;

    public ChooseElementsAdapter(ArrayList<MusicFeed> musicFeeds, Context context, ChooseElementsFragment.OnSongsCheckedListener checkedListener) {
        items = musicFeeds;
        this.context = context;
        this.checkedListener = new WeakReference<>(checkedListener);

    }

    @Override
    public ChooseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.choose_element_item, parent, false);
        RippleCreator.setRipple(v);
        return new ChooseViewHolder(v, onSongChoose);
    }

    OnSongChoose onSongChoose = new OnSongChoose() {
        @Override
        public void onSongChosen(MusicFeed musicFeed) {
            Log.d("ChosenSongAdded", musicFeed.artist + "  " + musicFeed.songID);
            // A song picked twice keeps a single entry, which keeps the size check below accurate.
            if(!chosenSongs.contains(musicFeed)){
                chosenSongs.add(musicFeed);
            }

            // Fires only on the change from zero songs to one. Picking A makes the size 1 and
            // sends songsNotEmpty; then picking B makes it 2 and sends nothing.
            if(checkedListener != null && checkedListener.get() != null && chosenSongs.size() == 1){
                checkedListener.get().songsNotEmpty();
            }

        }

        @Override
        public void onSongRemoved(MusicFeed musicFeed) {
            Log.d("ChosenSongRemoved", musicFeed.artist + "  " + musicFeed.songID);
            chosenSongs.remove(musicFeed);
            // Sent whenever the list is empty after a removal; for example, removing the last
            // chosen song sends songsEmpty.
            if(checkedListener != null && checkedListener.get() != null && chosenSongs.isEmpty()){
                checkedListener.get().songsEmpty();
            }
        }

        @Override
        public boolean isSongChosen(MusicFeed musicFeed) {
            return chosenSongs.contains(musicFeed);
        }
    };


    @Override
    public void onBindViewHolder(ChooseViewHolder holder, int position) {
        // An exception while binding one row is printed and swallowed, so the list keeps working
        // and only that row may show what the recycled holder held before.
        try {
            holder.attachData(items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return items == null ? 0 : items.size();
    }

    public ArrayList<MusicFeed> getChosenSongs() {
        return chosenSongs;
    }

    public interface OnSongChoose{
        void onSongChosen(MusicFeed musicFeed);

        void onSongRemoved(MusicFeed musicFeed);

        boolean isSongChosen(MusicFeed musicFeed);

    }

}
