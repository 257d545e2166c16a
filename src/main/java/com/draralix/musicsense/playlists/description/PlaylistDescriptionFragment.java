/*
 * Collects a name and an optional description for a new playlist built from a list of songs, then
 * hands all three on to PlaylistSaverFragment. start() stores the songs in the fragment arguments,
 * and onCreateView reads them back, binds the views, focuses the name field and raises the
 * keyboard. The next button checks the name before moving on. onDestroyView undoes the set-up in
 * reverse: it disables the keyboard helper and then unbinds the views.
 */
package com.draralix.musicsense.playlists.description;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playlists.playlistEdit.PlaylistSaverFragment;
import com.draralix.musicsense.util.KeyboardUtil;
import com.draralix.musicsense.views.withfont.FontedEditText;

import java.util.ArrayList;

public class PlaylistDescriptionFragment extends CoreFragment {

    public static final String TAG = PlaylistDescriptionFragment.class.getName();
    /**
     * Key under which start() stores the song list and onCreateView reads it back.
     */
    private static final String SONGS = "songs";

    @BindView(R.id.desc_name_edit)
    FontedEditText descNameEdit;

    @BindView(R.id.desc_description)
    FontedEditText descDescription;

    @BindView(R.id.choose_layout_next_btn)
    LinearLayout chooseLayoutNextBtn;




    /**
     * Not changed here; passed unchanged to PlaylistSaverFragment when the user continues.
     */
    protected ArrayList<MusicFeed> songs;

    /**
     * Enabled in onCreateView and disabled in onDestroyView, so it lives exactly as long as the
     * view.
     */
    KeyboardUtil keyboardUtil;

    /**
     * Returned by ButterKnife.bind; unbind() sets the bound view fields back to null.
     */
    Unbinder unbinder;

    /**
     * Opens this screen in activity_core_main_content with a slide animation and keeps it on the
     * back stack. The context must be a CoreActivity or the cast throws, and the songs are handed
     * over in the arguments, so they outlive a recreation of the fragment.
     */
    public static void start(Context context, ArrayList<MusicFeed> musicFeeds) {
        PlaylistDescriptionFragment playlistDescriptionFragment = new PlaylistDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SONGS, musicFeeds);
        playlistDescriptionFragment.setArguments(bundle);

        ((CoreActivity) context).invalidateOptionsMenu();
        FragmentTransaction transaction = ((CoreActivity) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left)
                .replace(R.id.activity_core_main_content, playlistDescriptionFragment,
                        TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The framework recreates fragments through this empty constructor, which is why the songs
     * travel in the arguments and not as a constructor parameter.
     */
    public PlaylistDescriptionFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_create_playlist, container, false);
        // Assumes the fragment was opened through start(); otherwise getArguments() returns null
        // here.
        songs = (ArrayList<MusicFeed>) getArguments().getSerializable(SONGS);

        initBar(true);

        // Must run before descNameEdit is used below, because the bound fields stay null until
        // then.
        unbinder = ButterKnife.bind(this, v);

        descNameEdit.requestFocus();

        // Posted so the keyboard request runs on a later pass of the UI thread, once the field is
        // attached and focused. By then the fragment may be detached and getActivity() null, which
        // the catch absorbs.
        descNameEdit.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(descNameEdit, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {

                }
            }
        });

        // Paired with keyboardUtil.disable() in onDestroyView.
        keyboardUtil = new KeyboardUtil(coreActivity, v);
        keyboardUtil.enable();


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when the user comes back to this screen
        // from the back stack.
        coreActivity.setTitleRoboto(R.string.create_playlist);
    }

    @OnClick(R.id.choose_layout_next_btn)
    public void goNextPage() {
        // TextUtils.isEmpty checks only for null or zero length, so a name of " " passes, while an
        // empty field shows the toast and keeps the user here.
        if (!TextUtils.isEmpty(descNameEdit.getText())) {
            String description = descDescription.getText().toString();
            // The description is optional; an empty field is passed on as an empty string.
            if(TextUtils.isEmpty(description)) {
                description = "";
            }
            PlaylistSaverFragment.start(getActivity(), songs, descNameEdit.getText().toString(), description);
        } else {
            Toast.makeText(App.get(), R.string.empty_name_playlist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Disabled while the view still exists. unbind() runs last and nulls the bound view
        // fields.
        keyboardUtil.disable();
        super.onDestroyView();
        unbinder.unbind();
    }
}
