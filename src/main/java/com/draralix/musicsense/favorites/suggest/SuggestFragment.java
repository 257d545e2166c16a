/*
 * Shows the two suggestion rows inside the drop-down list it inherits from DropDownFragment, laid
 * out as a vertical linear list.
 */
package com.draralix.musicsense.favorites.suggest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.queue.feedHistory.DropDownFragment;

public class SuggestFragment extends DropDownFragment {
    public static final String TAG = SuggestFragment.class.getName();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inherited onCreateView runs first to build the root view, and the recycler view is
        // configured after it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.get());
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        // The cast requires the host activity to be a CoreActivity; any other host throws
        // ClassCastException here.
        SuggestAdapter suggestAdapter = new SuggestAdapter((CoreActivity) getActivity());
        historyRecyclerView.setAdapter(suggestAdapter);
        rotateAnimation(0,90);
        return root;
    }
}
