/*
 * Shows the settings screen: it inflates the layout, binds views and puts a SettingsAdapter on the
 * recycler. When the adapter reports a changed choice, initActionBar adds a save button to the
 * activity's toolbar. Tapping that button tells the adapter to store the size and removes the
 * button. isFirstInit keeps the bar from being added twice; it is reset after a save and when the
 * view is destroyed, where the bar is removed and the adapter released.
 */
package com.draralix.musicsense.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;

public class SettingsFragment extends CoreFragment {
    public static final String TAG = SettingsFragment.class.getSimpleName();
    @BindView(R.id.settings_recycler)
    RecyclerView mRecycler;

    SettingsAdapter settingsAdapter;

    private View mView;
    private Unbinder unbinder;
    private boolean isFirstInit = true;
    private View saveView;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, mView);
        initBar(false);
        initRecycler();
        coreActivity.setTitleRoboto(R.string.navigation_settings);
        return mView;
    }

    public void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.get());
        mRecycler.setLayoutManager(linearLayoutManager);

        settingsAdapter = new SettingsAdapter(coreActivity,this);
        mRecycler.setAdapter(settingsAdapter);
    }

    public void initActionBar() {
        // Only the first change since the last save or view creation adds the bar; later changes
        // find it already in place.
        if (isFirstInit) {
            isFirstInit = false;
            saveView = coreActivity.getLayoutInflater().inflate(R.layout.save_bar, null);
            saveView.setBackgroundColor(ContextCompat.getColor(App.get(), android.R.color.transparent));
            ImageView saveButton = saveView.findViewById(R.id.save_button);
            Toolbar.LayoutParams columnParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            columnParams.gravity = Gravity.END;
            // Index 0 with END gravity places the bar at the toolbar's trailing edge.
            coreActivity.toolbar.addView(saveView, 0, columnParams);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setClickable(false);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting first lets the next differing choice add a fresh bar once this one
                    // is removed.
                    isFirstInit = true;
                    settingsAdapter.changeCache();
                    coreActivity.toolbar.removeView(saveView);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        coreActivity.toolbar.removeView(saveView);
        // A view made again from the back stack adds the bar again on a change.
        isFirstInit = true;
        super.onDestroyView();
        unbinder.unbind();
        // Drops the adapter's links to the activity and fragment so row holders it still
        // references don't keep them alive.
        settingsAdapter.releaseData();
        settingsAdapter = null;

    }
}
