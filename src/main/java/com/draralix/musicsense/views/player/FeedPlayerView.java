/*
 * A compact now-playing row reuses the song list item layout with its more, generate, favourite
 * and shadow views hidden. Outside the layout editor it wraps itself in a QueueViewHolder and
 * fills it from the App player controller's selected item and play state. Attaching starts the
 * holder listening and refreshes the row; detaching stops it. Of the QueueAdapterCallback methods,
 * only onItemClick acts, forwarding to the click notifier if one is set; the rest are no-ops and
 * isInFavorites returns false.
 */
package com.draralix.musicsense.views.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.favorites.FavoritesAdapter;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.queue.QueueViewHolder;
import com.draralix.musicsense.util.L;

public class FeedPlayerView extends FrameLayout implements QueueAdapterCallback {
    private static final String TAG = FloatingPlayerView.class.getSimpleName();
    /**
     * Only created outside edit mode, so it stays null in the layout preview.
     */
    private QueueViewHolder viewHolder;
    private OnFloatingViewClickNotifier mClickNotifier;

    public FeedPlayerView(Context context) {
        super(context);
        init();
    }

    public FeedPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.song_list_item, this);
        setBackgroundColor(getResources().getColor(R.color.feed_bg_color));
        findViewById(R.id.song_item_more).setVisibility(INVISIBLE);
        findViewById(R.id.song_item_generate).setVisibility(INVISIBLE);
        findViewById(R.id.song_item_add_to_fav).setVisibility(INVISIBLE);
        findViewById(R.id.song_item_shadow_cover).setVisibility(INVISIBLE);
        // Invisible views still take space, so the shadow also gets zero-size layout params to
        // collapse it in the RelativeLayout.
        findViewById(R.id.song_item_shadow_cover).setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        ((RelativeLayout)findViewById(R.id.song_item_root)).setBackgroundColor(getResources().getColor(R.color.feed_bg_color));


        // The layout preview skips the holder and the App player controller.
        if (!isInEditMode()) {
            viewHolder = new QueueViewHolder(this, this);
            tryToPopulateView();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            L.d(TAG,"playerController = " + App.getPlayerController());
            viewHolder.startListening();
            // Refreshing on attach shows the controller's state at that moment, not what was
            // captured in the constructor.
            tryToPopulateView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewHolder.stopListening();
    }

    /**
     * Assumes App.getPlayerController() is non-null. With no selected item the previous data
     * stays, but the cover still switches between playing and paused.
     */
    private void tryToPopulateView(){
        MusicFeed mf = App.getPlayerController().getSelectedItem();
        if (mf != null) {
            viewHolder.attachData(mf);
        }
        if (App.getPlayerController().isPlaying()){
            viewHolder.imvCover.setPlaying();
        } else {
            viewHolder.imvCover.setPaused();
        }
    }

    @Override
    public void onAddToFavouritesClick(MusicFeedViewHolder vh) {

    }

    @Override
    public boolean isInFavorites(MusicFeed musicFeed) {
        return false;
    }

    @Override
    public void onGenerateClick(MusicFeedViewHolder vh) {

    }

    @Override
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {

    }

    @Override
    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {

    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        if (mClickNotifier != null) {
            mClickNotifier.onViewClick();
        }
    }

    @Override
    public void onFavouritesSwapped(boolean isEmpty) {

    }

    public void setOnViewClickNotifier(OnFloatingViewClickNotifier notifier) {
        mClickNotifier = notifier;
    }

    public interface OnFloatingViewClickNotifier{
        void onViewClick();
    }
}
