/*
 * Shows one song's like-users list in a dialog fragment, loaded once from the network when the
 * view is created. create stores the song id in the fragment arguments. onCreateView binds the
 * views, reads the id back, sets up an empty list and starts the request. The request callback
 * hands its results or its error to the main looper, where the list is filled or a toast is shown.
 * Tapping a user row reaches onClickUser through the adapter and holder, which collapses the host
 * activity's panel and dismisses the dialog.
 */
package com.draralix.musicsense.social.likePage;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.util.ArrayList;

/**
 * Implements OnClickUser so that a tap on any row closes the dialog; the adapter holds it only
 * through a weak reference.
 */
public class LikePageDialog extends DialogFragment implements SocialUserViewHolder.ActivityCallback,
        SocialUserLikeAdapter.OnClickUser {

    public static final String TAG = LikePageDialog.class.getName();
    /**
     * Bundle key under which create stores the song id and getArgs reads it back.
     */
    private static final String KEY_SONG_ID = "song_id";
    @BindView(R.id.like_page_list)
    RecyclerView usersList;
    @BindView(R.id.toolbar_close_btn)
    ImageButton toolbarCloseBtn;
    @BindView(R.id.toolbar_title)
    FontedTextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle)
    FontedTextView toolbarSubtitle;
    @BindView(R.id.recycler_load_progress)
    ProgressBar mProgress;
    private String songId;
    private SocialUserLikeAdapter adapter;
    private Unbinder unbinder;

    /**
     * Keeping the id in the arguments bundle rather than a field lets it survive the fragment
     * being recreated by the framework, since arguments are restored with the fragment.
     */
    public static LikePageDialog create(String songId) {
        LikePageDialog dialog = new LikePageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SONG_ID, songId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the style's enter and exit animations to this dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    public LikePageDialog() {
        // Set in the constructor so the style is in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_like_page, container, false);
        // Binding must come first, because initRecycler, the toolbar texts and sendRequest all use
        // the bound fields. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        getArgs();
        initRecycler();
        toolbarTitle.setText(R.string.people);
        toolbarSubtitle.setText(R.string.who_added_to_fav);

        // With no song id no request is made, so the list stays empty and the progress bar keeps
        // its layout visibility.
        if (songId != null) {
            sendRequest();
        }
        return view;
    }

    private void getArgs() {
        Bundle args = getArguments();
        if (args != null) {
            songId = args.getString(KEY_SONG_ID);
        }
    }

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        usersList.setLayoutManager(manager);
        adapter = new SocialUserLikeAdapter(new ArrayList<SimplifiedUserProfile>(), this, getActivity()
                .getApplicationContext(), this);
        usersList.setAdapter(adapter);
    }

    /**
     * Called from the network callback; posting to the main looper keeps the view changes on the
     * UI thread. mProgress is null once the view has been unbound, so after onDestroyView the bar
     * is not touched, though the adapter still receives the items.
     */
    private void updateList(final ArrayList<UserProfile> userProfiles) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                    adapter.setItems(userProfiles);
                }
            }
        });
    }

    private void sendRequest() {
        // The progress bar is shown here and hidden by the update or by error, which also shows
        // the error.
        mProgress.setVisibility(View.VISIBLE);
        RequestUtil.MusicFeed.withTag(TAG).getLikeUsers(songId, 0, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                JsonArray jsonArray = null;
                // An explicit JSON null for items leaves jsonArray null, so updateList is given
                // null rather than an empty list.
                if (!responseEntity.get("items").isJsonNull()) {
                    jsonArray = responseEntity.get("items").getAsJsonArray();
                }
                ArrayList<UserProfile> userProfiles = null;
                if (jsonArray != null) {
                    userProfiles = UserProfile.parseArray(jsonArray);
                }
                updateList(userProfiles);
            }

            @Override
            public void error(final String errorCode) {
                // mProgress doubles as a sign that the view is still bound. After onDestroyView it
                // is null, and then the bar is not hidden and the toast is not shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                            ErrorUtil.showErrorToast(getActivity(), errorCode, false);
                        }
                    }
                });
            }
        });
    }

    @OnClick(R.id.toolbar_close_btn)
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onClickUser() {
        CoreActivity activity = (CoreActivity) getActivity();
        if (activity != null) {
            activity.collapsePanel();
        }
        dismiss();
    }
}
