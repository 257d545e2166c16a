/*
 * Renders one suggestion row and handles taps on its text. attachData chooses the label and icon
 * from the suggestion type. For the shuffle row it also tints the row red when the player already
 * shuffles. A tap on the generate row calls MainFeedActvity.startDefault with the activity if it
 * still exists. A tap on the shuffle row tints it, then runs a ShuffleTask. The task loads all
 * favorites off the main thread, shuffles them, passes them to the player controller and clicks
 * the activity's toolbar title.
 */
package com.draralix.musicsense.favorites.suggest;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.feed.MainFeedActvity;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.tabstrip.MatrixGenerator;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SuggestHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.suggest_image)
    ImageView mImage;

    @BindView(R.id.suggest_text)
    FontedTextView mText;

    enum TypeSuggest {
        TYPE_GENERATE,
        TYPE_SHUFFLE
    }
    /**
     * Shared with the adapter; the activity may already be collected, so each use checks get() for
     * null.
     */
    WeakReference<CoreActivity> weakReference;
    /**
     * Set by attachData; click switches on it, so a row must be bound before it is clicked.
     */
    TypeSuggest typeSuggest;
    public SuggestHolder(View itemView, WeakReference<CoreActivity> ref) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        RippleCreator.setRipple(itemView);
        weakReference = ref;
    }

    public void attachData(TypeSuggest typeSuggest){
        int id = 0;
        int imgId = 0;
        this.typeSuggest = typeSuggest;
        // Holders are recycled, so a tint left from an earlier shuffle binding is cleared before
        // the new type is applied.
        mImage.clearColorFilter();
        switch (typeSuggest){
            case TYPE_GENERATE:
                id = R.string.suggest_create_playlist;
                imgId = R.drawable.generate_icon;
                break;
            case TYPE_SHUFFLE:
                id = R.string.suggest_shuffle;
                imgId = R.drawable.shuffle;
                // Any exception from the player controller is swallowed, and the row simply stays
                // untinted.
                try {
                    if (App.getPlayerController().isShuffle()){
                        changeColor();
                    }
                }catch (Exception e){

                }
                break;
        }
        mImage.setImageResource(imgId);
        mText.setText(id);
    }

    private void changeColor() {
        mText.setTextColor(ContextCompat.getColor(App.get(), R.color.red));
        MatrixGenerator generator = new MatrixGenerator();
        // MatrixGenerator turns the parsed color into a ColorMatrixColorFilter that recolors the
        // icon to match the red text.
        ColorMatrixColorFilter colorFilter = generator.generateMatrix(Color.parseColor("#ff404f"));
        mImage.setColorFilter(colorFilter);
    }

    @OnClick(R.id.suggest_text)
    public void click(){
        switch (typeSuggest){
            case TYPE_GENERATE:
                if (weakReference.get() != null){
                    MainFeedActvity.startDefault(weakReference.get());
                }
                break;
            case TYPE_SHUFFLE:
                // The row is tinted at once, before the shuffled songs reach the player.
                changeColor();
                ShuffleTask shuffleTask = new ShuffleTask();
                shuffleTask.execute();
                break;
        }
    }

    /**
     * An inner, non-static class, so onPostExecute can reach the holder's weak activity reference.
     */
    class ShuffleTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the query returns no cursor, and onPostExecute then skips starting
         * playback.
         */
        private ArrayList<MusicFeed> songs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Queries every row and column of the favorites table on the background thread.
            Cursor cursor = App.get().getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, null, null, null);
            if (cursor!=null) {
                boolean isMoved = cursor.moveToFirst();
                ArrayList<MusicFeed> feeds = new ArrayList<>();
                // An empty cursor leaves feeds empty; shuffling an empty list is harmless, and the
                // isEmpty check later skips playback.
                if (isMoved) {
                    do {
                        MusicFeed musicFeed = MusicFeed.fromCursor(cursor);
                        feeds.add(musicFeed);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Seeding with nanoTime gives a different order on each tap.
                long seed = System.nanoTime();
                Collections.shuffle(feeds, new Random(seed));
                songs = feeds;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (songs != null && !songs.isEmpty()){
                App.getPlayerController().startShuffle(songs);
            }
            // The toolbar click is attempted even when no songs were found, and any exception from
            // it is ignored.
            if (weakReference.get() != null) {
                try {
                    weakReference.get().toolbarTitleView.callOnClick();
                }catch (Exception e){}
            }
        }
    }
}
