/*
 * Base fragment for screens hosted by CoreActivity. It takes the host activity in onAttach and
 * drops it in onDestroy. Between those two calls it uses the activity to set the toolbar and
 * shadow, to register for keyboard events and to forward each queue and favorites callback.
 * Because coreActivity is set only in onAttach, every method that uses it needs the fragment
 * attached and not yet destroyed. Each lifecycle step is logged under one tag with the subclass
 * name.
 */
package com.draralix.musicsense;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draralix.musicsense.base.BaseFragment;
import com.draralix.musicsense.favorites.FavoritesAdapter;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.queue.QueueViewHolder;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.UserNewActivity;

public class CoreFragment extends BaseFragment implements QueueAdapterCallback {

    /**
     * Host activity, set by the cast in onAttach and nulled in onDestroy; the cast throws
     * ClassCastException if the host is not a CoreActivity.
     */
    protected CoreActivity coreActivity;
    public static final String USE_SCROLLING = "USE_SCROLLING";

    private static int timeToShow = 0;

    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("MOveFragment", "wow started " + getClass().getName());
        Log.d("LifeCycleFragment", "onCreateView" + getClass().getSimpleName());
        // The toolbar shadow is hidden for SocialMainActivity and UserNewActivity subclasses and
        // shown for every other subclass.
        coreActivity.changeShadowVisibility(!(this instanceof SocialMainActivity) && !(this instanceof UserNewActivity));
        // UserNewActivity hides the toolbar; any other screen shows it again if an earlier screen
        // left it gone.
        if (this instanceof UserNewActivity) {
            coreActivity.toolbar.setVisibility(View.GONE);
        } else if (coreActivity.toolbar.getVisibility() == View.GONE) {
            coreActivity.toolbar.setVisibility(View.VISIBLE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs on the main thread after a 500 ms delay. The fragment may be detached by then, so the
     * body is skipped when getActivity() returns null.
     */
    public void hideKeyboard(final View view) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 500);
    }

    protected void hideKeyboard() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("LifeCycleFragment", "onHiddenChanged" + getClass().getSimpleName());
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycleFragment", "onResume" + getClass().getSimpleName());
        Log.d("TimeToShow", "" + timeToShow);
        // Hands this fragment to the activity for keyboard events and visibility on every resume,
        // not only the first one.
        coreActivity.setKeyBoardEvent(this);
        coreActivity.changeFromVisibility(this);
    }

    /**
     * Both overloads only delegate to the activity's initActionBar and return the Toolbar it
     * builds.
     */
    public Toolbar initBar(boolean toArrow) {
        return coreActivity.initActionBar(toArrow);
    }

    public Toolbar initBar(boolean initBar, boolean toArrow) {
        return coreActivity.initActionBar(initBar, toArrow);
    }

    /**
     * Focus is requested before showSoftInput so the input method opens on this field;
     * SHOW_IMPLICIT marks the request as not one the user asked for directly.
     */
    public void openKeyBoard(EditText editText) {
        editText.requestFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) coreActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("LifeCycleFragment", "onDetach" + getClass().getSimpleName());

        // These QueueViewHolder fields are static, so they outlive this fragment's views; clearing
        // them on detach drops the references they hold to this screen's holders.
        QueueViewHolder.mExpandedItemHolder = null;
        QueueViewHolder.mExpandedItem = null;
    }

    /**
     * The favorites and queue callbacks from here through onItemClick pass their arguments
     * unchanged to the activity; onFavouritesSwapped does nothing here.
     */
    @Override
    public void onAddToFavouritesClick(MusicFeedViewHolder vh) {
        Log.d("AddToFavClick", "addtoFav");
        coreActivity.onAddToFavouritesClick(vh);
    }

    @Override
    public boolean isInFavorites(MusicFeed musicFeed) {
        return coreActivity.isInFavorites(musicFeed);
    }

    @Override
    public void onGenerateClick(MusicFeedViewHolder vh) {
        coreActivity.onGenerateClick(vh);
    }

    @Override
    public void onFavouritesSwapped(boolean isEmpty) {
    }


    @Override
    public void onDeleteAccepted(FavoritesAdapter.FavoritesViewHolder vh) {
        coreActivity.onDeleteAccepted(vh);
    }

    @Override
    public void onDeleteCancelled(FavoritesAdapter.FavoritesViewHolder vh) {
        coreActivity.onDeleteCancelled(vh);
    }

    @Override
    public void onItemClick(MusicFeed song, int positionInAdapter) {
        coreActivity.onItemClick(song, positionInAdapter);
    }

    @Override
    public void onDestroy() {
        // This runs before super.onDestroy, so from here on any method that uses coreActivity
        // throws NullPointerException unless onAttach runs again.
        coreActivity = null;

        Log.d("LifeCycleFragment", "onDestroy" + getClass().getSimpleName());

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LifeCycleFragment", "onPause" + getClass().getSimpleName());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("LifeCycleFragment", "onActivityCreated" + getClass().getSimpleName());


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragment", "onCreate" + getClass().getSimpleName());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every later use of coreActivity depends on this cast, which runs each time the fragment
        // attaches.
        coreActivity = (CoreActivity) getActivity();

        Log.d("LifeCycleFragment", "onAttach" + getClass().getSimpleName());

    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("LifeCycleFragment", "onStop" + getClass().getSimpleName());

    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("LifeCycleFragment", "onStart" + getClass().getSimpleName());


    }
}
