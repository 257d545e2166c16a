/*
 * Search screen: start pushes it onto the back stack of the host CoreActivity, and it places a
 * search bar in that activity's toolbar. Every text change stops pending requests tagged TAG and
 * stores the text in currentQuery; for non-empty text it then requests suggestions through
 * RequestUtil.MusicFeed. replyTo drops stale replies, and callback parses the rest and hands them
 * to SearchAdapter on the UI thread. onResume and onPause set up and undo the drawer listener,
 * blockView and the keyboard.
 */
package com.draralix.musicsense.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.ConnectionPool;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.SearchSuggestion;
import com.draralix.musicsense.social.search.SocialUserViewHolder;
import com.draralix.musicsense.util.ErrorUtil;
import com.draralix.musicsense.views.withfont.FontedEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends CoreFragment implements SocialUserViewHolder.ActivityCallback,
        CoreActivity.OnDrawerSlide {

    public static final String TAG = SearchActivity.class.getName();
    @BindView(R.id.queue_recycler_view)
    RecyclerView mRecycler;
    @BindView(R.id.recycler_load_progress)
    ProgressBar mProgress;

    private SearchAdapter searchAdapter;
    private FontedEditText mSearchEt;
    private ImageView mSearchCancel;
    private View toolbarSearchView;
    /**
     * Count passed to suggestions; only ever set to 30.
     */
    private int currentNumb = 30;
    /**
     * The text of the latest change; replies to the requests it stopped are dropped.
     */
    private volatile String currentQuery;

    /**
     * context must be a CoreActivity, or the cast throws ClassCastException. The animations are
     * set before replace so they apply to this transaction, and addToBackStack lets back return to
     * the previous screen.
     */
    public static void start(Context context) {
        SearchActivity fragment = new SearchActivity();
        FragmentTransaction transaction = ((CoreActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.activity_core_main_content, fragment, TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.search_fragment, container, false);
        // Binding comes first because initRecycler uses mRecycler, and the adapter must exist
        // before initActionBar attaches the text watcher that fills it.
        ButterKnife.bind(this, root);
        initRecycler();
        initBar(false);
        initActionBar();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(llm);
        // Starts with an empty map, so the list shows no sections until the first reply.
        searchAdapter = new SearchAdapter(new HashMap<String, List<SearchSuggestion>>(), this, coreActivity);
        mRecycler.setAdapter(searchAdapter);
    }

    protected void initActionBar() {
        // Inflated without a parent; its layout comes from the Toolbar.LayoutParams given when it
        // is added below.
        View view = coreActivity.getLayoutInflater().inflate(R.layout.search_bar, null);
        toolbarSearchView = view;
        mSearchEt = view.findViewById(R.id.search_music_et);
        mSearchCancel = view.findViewById(R.id.search_imageView);
        mSearchCancel.setVisibility(View.INVISIBLE);
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and empties
                // the list.
                mSearchEt.setText("");
            }
        });

        coreActivity.toolbarTitleView = view;
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        coreActivity.toolbar.addView(view, layoutParams);
        mSearchEt.addTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        coreActivity.setOnDrawerSlide(this);
        coreActivity.blockView = mSearchCancel;
        View view = coreActivity.toolbar.findViewById(R.id.main_tit);
        if (view != null) {
            coreActivity.toolbar.removeView(view);
        }
        // Focus and the soft keyboard are requested 500 ms later; any exception while doing so is
        // swallowed.
        mSearchEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mSearchEt.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {

                }
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set, so the host no longer refers to this screen's cancel view or
        // drawer listener while it is paused.
        coreActivity.blockView = null;
        closeKeyboard();
        coreActivity.setOnDrawerSlide(null);
    }

    private void closeKeyboard() {
        // mSearchEt is assigned only in initActionBar, hence the null check.
        if (mSearchEt != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) coreActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stops in-flight requests first, and sets currentQuery even for empty text, so every
            // older reply becomes stale. For example, typing 'a' then 'ab' stops the 'a' request;
            // if its reply still arrives, replyTo sees that 'a' differs from 'ab' and drops it.
            ConnectionPool.get().stopConnections(TAG);
            final String query = mSearchEt.getText().toString();
            currentQuery = query;
            if (editable == null || editable.length() <= 0) {
                mSearchCancel.setVisibility(View.INVISIBLE);
                searchAdapter.setItems(new HashMap<String, List<SearchSuggestion>>());
                return;
            }
            // The list is hidden and the progress bar shown until a reply is handled in callback.
            currentNumb = 30;
            mSearchCancel.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            RequestUtil.MusicFeed.withTag(TAG).suggestions(query, currentNumb, replyTo(query));
        }
    };

    /**
     * Hands a reply on to callback only while its text is still the latest, so a request stopped
     * by a newer change ends quietly.
     */
    private ConnectionCallback<JsonObject> replyTo(final String query) {
        return new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                if (query.equals(currentQuery)) callback.success(responseEntity);
            }

            @Override
            public void error(String errorCode) {
                if (query.equals(currentQuery)) callback.error(errorCode);
            }
        };
    }

    /**
     * Reached only through replyTo, so it handles replies for the latest text alone.
     */
    ConnectionCallback<JsonObject> callback = new ConnectionCallback<JsonObject>() {
        @Override
        public void success(JsonObject responseEntity) {
            // Parsed before switching to the UI thread; only the view updates run there.
            final Map<String, List<SearchSuggestion>> searchSuggestions = SearchSuggestion.parseArray(responseEntity);
            coreActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecycler.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // Posting defers setItems to a later pass of the UI queue, after the list has
                    // been made visible.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.setItems(searchSuggestions);
                        }
                    });
                }
            });
        }

        @Override
        public void error(final String errorCode) {
            // The adapter keeps the previous results; list and progress visibility are restored on
            // the UI thread, and the user is told why.
            coreActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecycler.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    ErrorUtil.showErrorToast(coreActivity, errorCode, false);
                }
            });
        }
    };

    @Override
    public void openDrawerStarted() {
        closeKeyboard();
    }

    @Override
    public void closeDrawerStarted() {

    }
}
