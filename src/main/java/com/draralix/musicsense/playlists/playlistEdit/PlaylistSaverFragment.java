/*
 * Shows the songs under a cover header in a list whose rows can be dragged, and saves them either
 * as a new playlist or as edits to an existing one. The static starters put the songs, name and
 * description in the arguments, plus the Playlist and an edit flag for edits. onCreateView reads
 * them and binds the views, and onViewCreated builds the drag-and-drop list and fills the header.
 * One shared change listener, fed by the header and the adapter, enables Save and records whether
 * a song was dragged. A picked and cropped cover is kept as outputUri and uploaded as base64 once
 * the save knows the playlist id.
 */
package com.draralix.musicsense.playlists.playlistEdit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.soundcloud.android.crop.Crop;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.editprofile.easyphotopicker.EasyImage;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playlists.playlistPage.AddCoverHolder;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.BitmapUtil;
import com.draralix.musicsense.util.PlaylistUtil;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Views are bound by ButterKnife in onCreateView and released in onDestroyView, so every view
 * field is null outside that span.
 */
public class PlaylistSaverFragment extends CoreFragment {

    @BindView(R.id.drag_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.playlist_header)
    View mMainHeader;


    @BindView(R.id.playlist_save_button)
    FontedTextView mSaveButton;


    @BindView(R.id.playlist_load_progress)
    ProgressBar progressBar;



    /**
     * Callbacks from the header and the song adapter: dataChangedWithDrag reports a reordering and
     * dataChanged any other edit.
     */
    public interface ChangeListener{
        void dataChanged();
        void dataChangedWithDrag();
    }





    private RecyclerView.LayoutManager mLayoutManager;
    private DraggableSongAdapter mAdapter;
    private AddCoverHolder addCoverHolder;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private Unbinder unbinder;
    protected ArrayList<MusicFeed> songs;
    public static final String TAG_PLAYLIST_NAME = "tag_playlist_name";
    public static final String TAG_PLAYLIST_DESCRIPTION = "tag_playlist_description";
    public static final String TAG_EDIT_MODE = "tag_edit_mode";
    public static final String TAG_SONGS = "tag_songs";
    public static final String TAG_PLAYLIST = "tag_playlist";
    private Playlist playlist;

    private String playlistName;
    private String playlistDescription;

    private boolean isEditMode;

    /**
     * Destination of the square crop, set when an image is picked; when non-null, save uploads
     * that file as base64 instead of sending the header's image string.
     */
    private Uri outputUri;


    /**
     * Set by the first drag and never cleared here; in edit mode it makes save call
     * PlaylistUtil.updateSongTime on the kept songs before sending them.
     */
    private boolean isDragged  = false;

    public static final String TAG = PlaylistSaverFragment.class.getName();


    /**
     * Any change enables Save; a drag first marks the order as changed, then goes through the same
     * path.
     */
    ChangeListener changeListener = new ChangeListener() {
                @Override
                public void dataChanged() {
                    setButtonClickable(true);
                }

                @Override
                public void dataChangedWithDrag() {
                    isDragged  = true;
                    dataChanged();
                }
            };

    ;

    /**
     * The songs, name and description go into the arguments, so a recreated fragment has them too.
     */
    public static void  start(Context context, ArrayList<MusicFeed> songs, String playlistName, String playlistDescription){
         PlaylistSaverFragment playlistSaverFragment = new PlaylistSaverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_SONGS, songs);
        bundle.putString(TAG_PLAYLIST_NAME, playlistName);
        bundle.putString(TAG_PLAYLIST_DESCRIPTION, playlistDescription);
        playlistSaverFragment.setArguments(bundle);
        // The context must be a CoreActivity, otherwise this cast throws ClassCastException.
        CoreActivity coreAct = (CoreActivity)context;
        coreAct.invalidateOptionsMenu();
     FragmentTransaction transaction =  coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, playlistSaverFragment, TAG);
        // The back stack entry makes Back return to the screen this fragment replaced, and
        // commitAllowingStateLoss lets the switch go ahead even after the activity saved its
        // state.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Edit mode: the Playlist object and the songs go into the arguments, with its name,
     * description and the edit flag.
     */
    public static void  startEdit(Context context, Playlist playlistEd, ArrayList<MusicFeed> songs){
        PlaylistSaverFragment playlistSaverFragment = new PlaylistSaverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_SONGS, songs);
        bundle.putSerializable(TAG_PLAYLIST, playlistEd);
        bundle.putString(TAG_PLAYLIST_NAME, playlistEd.name);
        bundle.putString(TAG_PLAYLIST_DESCRIPTION, playlistEd.description);
        // Only this starter sets the edit flag; start leaves it absent, which getInfoFromArgs
        // reads as false.
        bundle.putBoolean(TAG_EDIT_MODE, true);
        playlistSaverFragment.setArguments(bundle);
        CoreActivity coreAct = (CoreActivity)context;
        coreAct.invalidateOptionsMenu();
        FragmentTransaction transaction =  coreAct.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, playlistSaverFragment, TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_drag_playlist_list, container, false);

        initBar(true);

        // Must run before onViewCreated, which reads playlistName, playlistDescription, isEditMode,
        // songs and playlist.
        getInfoFromArgs();

        unbinder = ButterKnife.bind(this, view);

        // The header wraps the bound mMainHeader, so it can only be built after ButterKnife.bind;
        // it reports title, description and image edits through the shared listener.
        addCoverHolder = new AddCoverHolder(mMainHeader, this, true);
        addCoverHolder.setChangeListener(changeListener);
        // Save starts enabled for a new playlist, and disabled in edit mode until a change. The red
        // colour is applied only when it is enabled.
        setButtonClickable(!isEditMode);
        return view;
    }
    /**
     * Create mode: the header shows the passed name and description, the song count and the songs.
     */
    private void initHeader(String name, String description, int size, ArrayList<MusicFeed> musicFeedsForHeader)
    {

        addCoverHolder.attachData(name, description, size, musicFeedsForHeader);
    }

    /**
     * Edit mode: the header is filled from the stored Playlist and the songs.
     */
    private void initHeader(Playlist playlist, ArrayList<MusicFeed> musicFeedsForHeader)
    {

        addCoverHolder.attachPlaylist(playlist, musicFeedsForHeader, true, null);
    }

    /**
     * Disabling only stops clicks and does not reset a colour set by an earlier enable.
     */
    public void setButtonClickable(boolean isClickable){
            mSaveButton.setClickable(isClickable);
        if (isClickable) {
            mSaveButton.setTextColor(ContextCompat.getColor(App.get(), R.color.red));
        }



    }

    /**
     * Without arguments every field keeps its default: null strings, list and playlist, and
     * isEditMode false. songs must be non-null, since onViewCreated calls songs.size() in create
     * mode.
     */
    private void getInfoFromArgs(){
        Bundle bundle = getArguments();
        if (bundle!=null) {
            playlistName = bundle.getString(TAG_PLAYLIST_NAME);
            playlistDescription = bundle.getString(TAG_PLAYLIST_DESCRIPTION);
            isEditMode = bundle.getBoolean(TAG_EDIT_MODE, false);
            // The casts are unchecked; the values were stored with these types by start or
            // startEdit.
            songs = (ArrayList<MusicFeed>) bundle.getSerializable(TAG_SONGS);
            playlist = (Playlist) bundle.getSerializable(TAG_PLAYLIST);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drag manager wraps the song adapter, and the RecyclerView is given the wrapped
        // adapter, not the plain one; attachRecyclerView runs last, after the layout manager and
        // adapter are set.
        mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        final DraggableSongAdapter myItemAdapter = new DraggableSongAdapter(songs, playlistName, coreActivity);
        // Create mode takes the header text from the arguments; edit mode reads it from the
        // Playlist, which must be present.
        if (!isEditMode)
            initHeader(playlistName, playlistDescription, songs.size(), songs);
        else
            initHeader(playlist, songs);
        mAdapter = myItemAdapter;
        mAdapter.setChangeListener(changeListener);



        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);


        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();


        // The title is set only for a non-empty name; otherwise it is left untouched.
        if (!TextUtils.isEmpty(playlistName)){
            coreActivity.setTitleRoboto(playlistName);
        }

    }

    @Override
    public void onPause() {
        // A drag still in progress is cancelled before the fragment pauses.
        mRecyclerViewDragDropManager.cancelDrag();

        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // Listeners are detached first, so the adapter and header no longer call into this
        // fragment; then the drag manager, the list's animator and adapter, and the wrapper chain
        // are released and nulled.
        if (mAdapter!=null)
            mAdapter.setChangeListener(null);

        if (addCoverHolder!=null){
            addCoverHolder.clearData();
            addCoverHolder.setChangeListener(null);
        }

        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();


        // Clears the bound fields; the binding throws IllegalStateException if it was already
        // cleared.
        unbinder.unbind();
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }


    /**
     * Edit mode updates the existing playlist in place and goes back once the server accepts the
     * songs; otherwise the playlist is created on the server first and stored locally only after
     * it answers.
     */
    @OnClick(R.id.playlist_save_button)
    public void clickSaveButton(){

        if (isEditMode){
            ContentResolver contentResolver = App.get().getContentResolver();
            boolean isMetaDataUpdated = false;
            boolean isNameChanged = false;
           // The old name is kept because the provider rows are matched by name and the field may
           // be overwritten below.
           String playlistName =  this.playlist.name;
            ContentValues changedFileds = new ContentValues();
            // added_time and revision are written on every edit save, even when nothing else
            // changed.
            changedFileds.put("added_time", System.currentTimeMillis());
            changedFileds.put("revision", this.playlist.revision++);
            // A null stored description always counts as changed, whatever the header holds.
            if (this.playlist.description==null||!this.playlist.description.equals(addCoverHolder.getDescription())) {
                isMetaDataUpdated = true;
                this.playlist.description = addCoverHolder.getDescription();
                changedFileds.put("description", this.playlist.description);
            }


           // The stored name must be non-null, as equals is called on it.
           if (!this.playlist.name.equals(addCoverHolder.getTitle())) {
               isMetaDataUpdated = true;
               isNameChanged = true;
               this.playlist.name = addCoverHolder.getTitle();
               changedFileds.put("name", this.playlist.name);
           }
           // Name and description go to the server in one request when either changed; the reply
           // is only logged.
           if (isMetaDataUpdated){


               sendChangeMetaData(this.playlist);
           }
            // The image counts as changed only when the header holds a non-empty image that
            // differs from the stored one: stored null with header "x" is a change, while an empty
            // header skips image handling.
            if ((this.playlist.image == null ||!this.playlist.image.equals(addCoverHolder.currentImage)) && !TextUtils.isEmpty(addCoverHolder.currentImage)) {
                changedFileds.put("image", this.playlist.image);
                // A cropped local file is uploaded as base64; otherwise the header's image string
                // is sent as it is.
                if (outputUri!=null) {
                    AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_CHANGE_IMAGE_FROM_DEVICE);
                    this.playlist.image = outputUri.toString();
                    sendBase64Change(this.playlist);
                }
                else {
                    AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_CHANGE_IMAGE);
                    this.playlist.image = addCoverHolder.currentImage;
                    PlaylistUtil.sendChangeImage(this.playlist, TAG);
                }
            }

            // Playlist rows are matched by the old name captured above.
            contentResolver.update(Tables.PlaylistColumns.CONTENT_URI,
                    changedFileds,
                    "name=?", new String[]{playlistName});

            // A rename must also move the song rows, which point to their playlist by name.
            if (isNameChanged){
                ContentValues changeSongFields = new ContentValues();
                changeSongFields.put("playlist_name", this.playlist.name);
                contentResolver.update(Tables.PlaylistSongsColumns.CONTENT_URI ,
                        changeSongFields, "playlist_name=?", new String[]{playlistName});
            }


            // Unchecked songs are deleted locally by playlist name and song id. After a rename the
            // song rows already carry the new name, so the delete matches on this.playlist.name.
            // Kept songs, in adapter order, form the list sent to the server.
            ArrayList<MusicFeed> playlistSongs = new ArrayList<>();
            Set<MusicFeed> chosenSongs = mAdapter.getChosenSongs();
            for (MusicFeed musicFeed: mAdapter.getSongs()){
                if (!chosenSongs.contains(musicFeed)){
                    Log.d("PlaylistSongInfo", "deleteSong");
                    contentResolver.delete(Tables.PlaylistSongsColumns.CONTENT_URI, "playlist_name =? and song_id =?",
                            new String[]{this.playlist.name, musicFeed.songID});
                }
                else {
                    Log.d("PlaylistSongInfo", "add "+musicFeed.songID);
                    playlistSongs.add(musicFeed);
                }
            }
            if (isDragged){
               PlaylistUtil.updateSongTime(playlistSongs, this.playlist);
            }

            JsonArray jsonArray = PlaylistUtil.toArray(playlistSongs);


                    // The kept songs go to the server as a JSON array under this playlist id.
                    RequestUtil.MusicFeed.withTag(TAG).setPlaylistSongs(this.playlist.id,
                    jsonArray, new ConnectionCallback<JsonObject>() {
                        @Override
                        public void success(JsonObject responseEntity) {
                            Log.d("SongsAdded", responseEntity.toString());
                            // Toast and back navigation are posted to the main looper, so they run
                            // on the UI thread whichever thread delivers the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // coreActivity is checked because the fragment may have been
                                    // detached by the time the reply arrives.
                                    if (coreActivity!=null) {

                                        PlaylistUtil.showToastSucces(coreActivity, PlaylistSaverFragment.this.playlist.name, R.string.playlist_edit);
                                        if (coreActivity != null) {
                                            coreActivity.onBackPressed();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String errorCode) {

                        }
                    });

        }
        else {
            AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_CREATE);
            // The progress bar stays visible until the delayed success step or the error handler
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
            // New playlist: custom_id and name are both the name as the header shows it, edits
            // included, and the description likewise.
            playlistName = addCoverHolder.getTitle();
            playlistDescription = addCoverHolder.getDescription();
            final Playlist playlist = Playlist.createInstance();
            playlist.custom_id = playlistName;
            playlist.name = playlistName;
            playlist.description = playlistDescription;
            if (addCoverHolder!=null) {
                playlist.image = addCoverHolder.currentImage;
            }
            // Only songs still chosen are kept, in the adapter's current order.
            final ArrayList<MusicFeed> songs = new ArrayList<>();
            Set<MusicFeed> chosenSongs = mAdapter.getChosenSongs();
            for (MusicFeed musicFeed: mAdapter.getSongs()){
                if (chosenSongs.contains(musicFeed))
                    songs.add(musicFeed);
            }
            JsonArray jsonArray = PlaylistUtil.toArray(songs);

            // The have-playlists flag is written before the request, so it is set even if creation
            // fails.
            UserProfilePreference.writeHavePlaylists(true);
            RequestUtil.MusicFeed.withTag(TAG).createPlaylist(playlistName, playlistDescription, jsonArray, new ConnectionCallback<JsonObject>() {
                @Override
                public void success(JsonObject responseEntity) {
                    // The response's result field holds the new playlist id, which both image
                    // paths need, so it is assigned before either upload.
                    String playlistId = responseEntity.get("result").getAsString();
                    if (outputUri!=null) {
                        playlist.id = playlistId;
                        playlist.image = outputUri.toString();
                        sendBase64Change(playlist);
                    }
                    else {
                        playlist.id = playlistId;
                        PlaylistUtil.sendChangeImage(playlist, TAG);
                    }

                    App.getFavoritesManager().addToFavFromPlaylist(songs);
                    ContentResolver contentResolver = App.get().getContentResolver();
                    contentResolver.insert(Tables.PlaylistColumns.CONTENT_URI
                            ,playlist.toContentValues(true));

                    // Songs are inserted from last to first, each stamped with the current time
                    // and the playlist name as the header showed it at save time.
                    for (int i = songs.size() - 1; i >= 0; i--) {
                        ContentValues cv = songs.get(i).toContentValues();
                        cv.put("insert_time", System.currentTimeMillis());
                        cv.put("playlist_name", PlaylistSaverFragment.this.playlistName);
                        contentResolver.insert(Tables.PlaylistSongsColumns.CONTENT_URI, cv);
                    }

                    // After one second on the main looper the spinner is hidden and the favorites
                    // screen opens; each step is guarded because the views or the activity may be
                    // gone by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar!=null)
                                progressBar.setVisibility(View.GONE);
                            if (coreActivity!=null)
                                FavoritesActivity.start(coreActivity, false);
                        }
                    }, 1000);
                }

                @Override
                public void error(final String errorCode) {
                    // The server's error text is shown as a toast; any exception, such as a null
                    // progress bar after the view was destroyed, is swallowed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try { progressBar.setVisibility(View.GONE);
                            Toast.makeText(App.get(), errorCode, Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception ex){

                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Sends the id, name and description; the outcome is only logged and the local object is not
     * touched.
     */
    public void sendChangeMetaData(final Playlist playlist){
        RequestUtil.MusicFeed.withTag(TAG).updatePlaylist(playlist.id, playlist.name, playlist.description, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                Log.d("MetaDataInfo", responseEntity.toString());
            }

            @Override
            public void error(String errorCode) {
                Log.d("MetaDataInfo", errorCode);
            }
        });

    }
    /**
     * Encodes the file at outputUri, not the playlist's image field; if encoding returns null
     * nothing is sent. On success the server's image and revision replace the playlist's values
     * and are passed to PlaylistUtil.updatePlaylistImage.
     */
    public void sendBase64Change(final Playlist playlist){
        BitmapUtil bitmapUtil = new BitmapUtil();
        String base64String = bitmapUtil.toBase64(outputUri);
        if (base64String!=null) {
            RequestUtil.MusicFeed.withTag(TAG).setPlaylistImageUrl(playlist.id,
                    "", base64String, new ConnectionCallback<JsonObject>() {
                        @Override
                        public void success(JsonObject responseEntity) {
                            Log.d("FileBase64", responseEntity.toString());
                            // The reply must hold result.image as a string and result.revision as
                            // an int.
                            JsonObject jsonObject = responseEntity.getAsJsonObject("result");
                            String image = jsonObject.get("image").getAsString();
                            int revision = jsonObject.get("revision").getAsInt();
                           playlist.image =  image;
                           playlist.revision = revision;
                           PlaylistUtil.updatePlaylistImage(playlist);
                            Log.d("ImagePlaylistInfo", responseEntity.toString());

                        }

                        @Override
                        public void error(String errorCode) {
                            Log.d("FileBase64", errorCode);
                        }
                    });
        }


    }

    /**
     * Serves two steps of the cover flow: EasyImage returns the picked image, which starts a
     * square crop, and the crop's own result later updates the header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {

            }

            @Override
            public void onImagePicked(Uri imageFile, EasyImage.ImageSource source) {
                // The folder is created if absent; each pick gets a random UUID file name, so a
                // new crop never overwrites an earlier one.
                File cacheFolder = new File(App.MAIN_FOLDER_PATH + File.separator + "avatarFolder");
                if (!cacheFolder.exists())
                    cacheFolder.mkdirs();
                outputUri = Uri.parse(App.EDITED_AVATAR_PATH + "av" + UUID.randomUUID().toString() + ".noname");
                Crop.of(imageFile, outputUri).asSquare().start(getActivity());
            }
        });

        // Only a successful crop changes the header image and enables Save.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
            if (addCoverHolder!=null)
            {
                addCoverHolder.changeImage(outputUri);
                setButtonClickable(true);
            }
        }

    }
}
