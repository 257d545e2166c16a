/*
 * Searches users as the person types and shows the matches, or a list of suggestions, in a
 * RecyclerView with a header. On view creation the list starts empty and a suggestion request goes
 * out. After that, each text change of two or more characters sends a search request tagged with
 * TAG and stops the requests still pending under that tag. currentSearch records which request is
 * current, and replies for any other request are dropped. Accepted replies are moved onto the main
 * thread, where a new adapter replaces the old one. While resumed, the fragment listens for the
 * activity's drawer and hides the keyboard when the drawer opens.
 */
package com.draralix.musicsense.social.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.ConnectionPool;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.base.BaseFragment;
import com.draralix.musicsense.model.SimplifiedUserProfile;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.views.RecyclerViewH;

import java.util.ArrayList;

public class SocialSearchFragment extends BaseFragment implements ConnectionCallback<JsonObject>, CoreActivity.OnDrawerSlide {

    public static final String TAG = SocialSearchFragment.class.getName();
    @BindView(R.id.queue_recycler_view)
    RecyclerView queueRecyclerView;
    @BindView(R.id.recycler_load_progress)
    ProgressBar recyclerLoadProgress;
    EditText editTextSearch;
    private Unbinder unbinder;
    /**
     * Written on the main thread by sendSearch and loadSuggest, and read in reply callbacks that
     * may run on another thread, hence volatile.
     */
    private volatile String currentSearch;
    SocialUserSearchAdapter userAdapter;
    /**
     * Only the first initRecyclerView call in this fragment instance resets the static
     * RecyclerViewH.mCurrentScroll. A view rebuilt later, for example after returning from the
     * back stack, keeps the shared scroll value.
     */
    boolean isUsedFirst=true;

    public static SocialSearchFragment newInstance() {
        return new SocialSearchFragment();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_users_search, container, false);
        setHasOptionsMenu(true);
        unbinder = ButterKnife.bind(this, root);
        initRecyclerView();
        initSearch(root);
        // The log line prints this fragment's toString().
        Log.d("ThisFtagf",toString());
        return root;

    }
    public void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        queueRecyclerView.setLayoutManager(llm);
        // The header is built from the application context and attached after the adapter is set.
        final RecyclerViewH header = RecyclerViewH.fromXml(getActivity().getApplicationContext(), R.layout.header_search_users);
        if(isUsedFirst) {
            RecyclerViewH.mCurrentScroll = 0;
        }
        isUsedFirst=false;
        // The parent fragment must implement ActivityCallback, or this cast throws
        // ClassCastException. Item clicks later use it to get the activity.
        userAdapter = new SocialUserSearchAdapter(new ArrayList<SimplifiedUserProfile>(), (SocialUserViewHolder.ActivityCallback) getParentFragment(), getActivity().getApplicationContext(),R.layout.search_user_new_item);
        queueRecyclerView.setAdapter(userAdapter);
        header.attachTo(queueRecyclerView);
        loadSuggest();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only text of two or more characters starts a search. Clearing the field or leaving
            // one character keeps the last list on screen.
            if(s.length()!=0 && s!=null  && s.length()>1) {
                sendSearch(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void initSearch(View v) {
        editTextSearch = (EditText) v.findViewById(R.id.search_user_edit_text);
        v.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the card focuses the field, and opens the keyboard if the
                // input method manager reports itself inactive.
                editTextSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && !imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        });
        editTextSearch.addTextChangedListener(textWatcher);

    }

    public void loadSuggest() {
        // Clearing currentSearch lets the suggestion reply, whose callback was made with null,
        // pass the check in replyTo. Any search typed before that reply arrives changes
        // currentSearch, so the suggestions are then dropped.
        currentSearch = null;
        // At most 25 suggestions are requested.
        RequestUtil.MusicFeed.withTag(TAG).searchUsersSuggest(25, replyTo(null));

    }

    /**
     * Hands a reply on only while its search (null for the suggestions) is still the current one,
     * so a search stopped by a newer one ends quietly.
     */
    private ConnectionCallback<JsonObject> replyTo(final String search) {
        return new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                if (TextUtils.equals(search, currentSearch)) SocialSearchFragment.this.success(responseEntity);
            }

            @Override
            public void error(String errorCode) {
                if (TextUtils.equals(search, currentSearch)) SocialSearchFragment.this.error(errorCode);
            }
        };
    }

    public void sendSearch(String text) {
        // The new text becomes current before the request is sent, so an older reply fails the
        // equality check. For example, typing "ab" and then "abc" leaves currentSearch as "abc",
        // and a late reply for "ab" is ignored.
        currentSearch = text;
        // The progress bar replaces the list until a reply or an error calls refreshList.
        recyclerLoadProgress.setVisibility(View.VISIBLE);
        queueRecyclerView.setVisibility(View.INVISIBLE);
        // Pending requests under TAG are stopped, including an unanswered suggestion request.
        ConnectionPool.get().stopConnections(TAG);
        RequestUtil.MusicFeed.withTag(TAG).searchUsers(25, text, replyTo(text));
    }
    @Override
    public void success(final JsonObject responseEntity) {
        // The profiles are parsed on the thread that delivered the reply. Only the view update is
        // posted to the main looper.
        final ArrayList<SimplifiedUserProfile> searchUsers = SimplifiedUserProfile.fromArray(responseEntity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshList(searchUsers);
            }
        });
    }

    @Override
    public void error(final String errorCode) {
        // The list comes back with its current items, and the user is told why.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshList(null);
                // recyclerLoadProgress is null once the view has been unbound, so no toast is
                // shown after the view is gone.
                if (recyclerLoadProgress != null)
                    ErrorUtil.showErrorToast(getActivity(), errorCode, false);
            }
        });
    }
    /**
     * Skips everything when recyclerLoadProgress is null, which is the case after onDestroyView's
     * unbind. A reply posted after that point therefore touches no views. A non-null list replaces
     * the adapter rather than updating it. A null list, as passed from error, only swaps the
     * progress bar for the old list.
     */
    private void refreshList(ArrayList<SimplifiedUserProfile> searchUsers) {
        if(recyclerLoadProgress!=null) {
            recyclerLoadProgress.setVisibility(View.GONE);
            queueRecyclerView.setVisibility(View.VISIBLE);
            if (searchUsers != null) {
                userAdapter = new SocialUserSearchAdapter(searchUsers, (SocialUserViewHolder.ActivityCallback) getParentFragment(), getActivity().getApplicationContext(), R.layout.search_user_new_item);
                queueRecyclerView.setAdapter(userAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("WoowVoiceSoc","reqCode"+requestCode+" resultCode "+resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // editTextSearch is set in onCreateView, so the drawer listener is registered only once a
        // view exists. onPause removes it again by passing null.
        if(getActivity()!=null && editTextSearch!=null)
            ((CoreActivity) getActivity()).setOnDrawerSlide(SocialSearchFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity()!=null)
        ((CoreActivity) getActivity()).setOnDrawerSlide(null);
    }


    /**
     * When the list starts a drag or fling, this takes focus from the search field and hides the
     * keyboard of the focused window. Any exception on the way is printed, and the scroll
     * continues.
     */
    RecyclerView.OnScrollListener keybordListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState!=RecyclerView.SCROLL_STATE_IDLE){
                try {
                    editTextSearch.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(getActivity().getCurrentFocus()!=null)
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets queueRecyclerView and recyclerLoadProgress to null, which is what
        // refreshList checks. Calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void openDrawerStarted() {
        // Only the drawer opening closes the keyboard. Closing the drawer does nothing.
        closeKeyboard();
    }

    @Override
    public void closeDrawerStarted() {

    }
    private void closeKeyboard(){
        // editTextSearch is null before onCreateView, and then nothing is hidden.
        if(editTextSearch!=null){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
