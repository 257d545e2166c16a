/*
 * Drives the settings list: a header row, six radio rows that each offer one size from a resource
 * array, and a button row. Radio rows report a selection through chooseElement. It keeps one row
 * checked, tracks the chosen size in cacheSize, and asks the fragment for its save bar when the
 * choice differs from the current one. The size reaches CacheUtil only when the fragment calls
 * changeCache. releaseData drops the references to the fragment and activity when the view goes
 * away.
 */
package com.draralix.musicsense.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.settings.holders.SettingsHolderButton;
import com.draralix.musicsense.settings.holders.SettingsHolderHeader;
import com.draralix.musicsense.settings.holders.SettingsHolderRadio;
import com.draralix.musicsense.util.CacheUtil;

public class SettingsAdapter extends RecyclerView.Adapter implements SettingsRadioListener {
    private final int TYPE_HEADER = 1;
    private final int TYPE_RADIO = 2;
    private final int TYPE_BUTTON = 3;
    /**
     * Size currently selected in the list; starts as the stored cache size and follows each chosen
     * row until changeCache saves it.
     */
    int cacheSize;
    /**
     * Sizes for the radio rows: row p shows dataSize[p - 1], so rows 1 to 6 need at least six
     * entries.
     */
    int[] dataSize;
    /**
     * Holder of the row last chosen, or null until a row matches or is tapped; changeCache does
     * nothing while it is null.
     */
    private SettingsHolderRadio settingsHolderRadio;
    private CacheUtil cacheUtil = new CacheUtil();
    private SettingsFragment settingsFragment;
    public CoreActivity coreActivity;

    public SettingsAdapter(CoreActivity coreActivity, SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
        this.coreActivity = coreActivity;
        dataSize = App.get().getResources().getIntArray(R.array.array_data_size);
        cacheSize = cacheUtil.getCacheSize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_header, parent, false);
                viewHolder = new SettingsHolderHeader(headerView);
                break;
            case TYPE_RADIO:
                View radioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_radio_button, parent, false);
                viewHolder = new SettingsHolderRadio(radioView, this);
                break;
            case TYPE_BUTTON:
                View buttonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_button, parent, false);
                viewHolder = new SettingsHolderButton(buttonView, coreActivity);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SettingsHolderRadio) {
            // A recycled holder may still be checked from the row it showed before.
            ((SettingsHolderRadio) holder).mRadioButton.setChecked(false);
            ((SettingsHolderRadio) holder).attachData(dataSize[position - 1], cacheSize);
        }
        if (holder instanceof SettingsHolderButton) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and 7 the button; positions 1 to 6 fall through to radio rows,
        // matching getItemCount's 8.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 7) {
            return TYPE_BUTTON;
        }
        return TYPE_RADIO;
    }

    @Override
    public int getItemCount() {
        return 8;
    }

    @Override
    public void chooseElement(SettingsHolderRadio holder) {
        // Unchecks the previously chosen row before the new one is recorded, because each
        // RadioButton lives in its own row view. The chosen row chosen again stays checked.
        if (settingsHolderRadio != null && settingsHolderRadio != holder) {
            settingsHolderRadio.mRadioButton.setChecked(false);
        }
        // A bound row that matches the current size leaves cacheSize unchanged, so only picking a
        // different size asks for the save bar.
        if (cacheSize != holder.cacheSize) {
            settingsFragment.initActionBar();
        }
        cacheSize = holder.cacheSize;
        settingsHolderRadio = holder;
    }

    public void changeCache() {
        if (settingsHolderRadio != null) {
            // The chosen size, as its holder may since have been rebound to another row.
            cacheUtil.setCacheSize(cacheSize);
            Toast.makeText(App.get(), R.string.cache_size_changed, Toast.LENGTH_SHORT).show();

        }
    }

    public void releaseData() {
        settingsHolderRadio = null;
        coreActivity = null;
        settingsFragment = null;
    }
}
