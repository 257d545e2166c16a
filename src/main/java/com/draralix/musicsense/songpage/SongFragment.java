/*
 * Shows a page for one song inside CoreActivity's main content area. start stores the song and
 * user id in the fragment arguments and pushes a replace transaction onto the back stack.
 * onCreateView reads those arguments back and builds a SongHolder over the inflated layout,
 * passing the fragment itself as the holder's callback so that taps on other songs arrive in
 * onItemClick. onResume and onPause start and stop the holder's listening and sync its cover with
 * the player. onDestroyView releases the holder, so holder is non-null only between onCreateView
 * and onDestroyView.
 */
package com.draralix.musicsense.songpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.social.news.NewsAdapterCallback;

import java.util.ArrayList;

public class SongFragment extends CoreFragment
        implements NewsAdapterCallback{

    public static final String TAG = SongFragment.class.getName();
    private static final String USER_ID = "user_id";
    private static final String SONG = "song";

    private String userId;
    private MusicFeed song;
    private SongHolder holder;

    /**
     * The song and the user id go into the arguments Bundle, so a page the system makes again
     * still has its song.
     */
    public static void start(Context context, MusicFeed song, String userId) {
        SongFragment fragment = new SongFragment();
        // The song is also set directly on the instance, but getArgs replaces it with the copy
        // read from the arguments whenever arguments exist.
        fragment.song = song;
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putSerializable(SONG, song);
        fragment.setArguments(bundle);

        // The context must be a CoreActivity, or this cast throws ClassCastException.
        CoreActivity coreAct = (CoreActivity) context;
        coreAct.invalidateOptionsMenu();
        FragmentTransaction transaction = coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, fragment, TAG);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost of the page being dropped if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_song_page, container, false);

        initBar(true);
        // getArgs must run before initHolder and setTitle, since both read song;
        // SongHolder.attachData writes to the song's userId field, so a null song there throws
        // NullPointerException.
        getArgs();
        initHolder(root);
        setTitle();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
       updateStateHolder();
    }

    @Override
    public void onPause() {
        super.onPause();
        holder.stopListening();
    }

    @Override
    public void onItemClick(MusicFeed musicFeed, int position) {
        super.onItemClick(musicFeed, position);
        MusicFeed music = App.getPlayerController().getSelectedItem();
        // A tap on the song the player already has selected only toggles play and pause; any other
        // song replaces the player's list with a one-song list and plays it from index 0.
        if(music != null && music.equals(musicFeed)){
            App.getPlayerController().togglePlayPause();
        } else {
            ArrayList<MusicFeed> songsList = new ArrayList<>();
            songsList.add(musicFeed);
            App.getPlayerController().setSongsList(songsList);
            App.getPlayerController().playSong(musicFeed, 0, PlayerController.PLAYING_FROM_SONG_PAGE);
        }
    }

    private void setTitle() {
        if(song != null && !TextUtils.isEmpty(song.title)){
            coreActivity.setTitleRoboto(song.title);
        }
    }

    private void getArgs() {
        Bundle args = getArguments();
        if(args != null){
            // A missing user id becomes an empty string rather than null.
            userId = args.getString(USER_ID, "");
            song = (MusicFeed) args.getSerializable(SONG);
        }
    }

    private void initHolder(View root) {
        holder = new SongHolder(root, this);
        holder.attachData(song, userId);
        // A tap on the big image calls SongFragment.start for the same song, which would stack
        // another copy of this page, so the image is made non-clickable here.
        holder.setImageClickable(false);
    }

    private void updateStateHolder() {
        MusicFeed currentSong = App.getPlayerController().getSelectedItem();
        // Example: if the player's selected song equals this page's song and it is prepared but
        // not playing, the cover shows paused; while it is still preparing (not prepared) the
        // cover shows playing. Any other selection stops listening and shows paused.
        if(currentSong != null && currentSong.equals(song)){
            holder.startListening();
            if(!App.getPlayerController().isPlaying() && App.getPlayerController().isPrepared()){
                holder.imvCover.setPaused();
            } else {
                holder.imvCover.setPlaying();
            }
        } else {
            holder.stopListening();
            holder.imvCover.setPaused();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listening was already stopped in onPause; here the holder drops its data before the
        // reference is cleared.
        holder.releaseData();
        holder = null;
    }
}
