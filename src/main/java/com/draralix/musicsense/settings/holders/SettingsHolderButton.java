package com.draralix.musicsense.settings.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.download.DownloadService;

/**
 * The "clear data" row at the end of the settings list.
 */
public class SettingsHolderButton extends RecyclerView.ViewHolder {
    private CoreActivity coreActivity;

    public SettingsHolderButton(View itemView, CoreActivity coreActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.coreActivity = coreActivity;
    }

    /**
     * Deletes the downloaded songs in the background and marks their rows as not downloaded.
     */
    @OnClick(R.id.settings_button_layout)
    public void clickClearData() {
        DownloadService.removeAllFiles(coreActivity, true, true);
    }
}
