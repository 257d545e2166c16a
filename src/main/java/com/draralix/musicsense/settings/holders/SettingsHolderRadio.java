/*
 * One radio row of the settings list: it shows a size followed by the megabyte label. It reports
 * to its listener when chosen, whether through the button or a tap anywhere on the row.
 */
package com.draralix.musicsense.settings.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.settings.SettingsRadioListener;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class SettingsHolderRadio extends RecyclerView.ViewHolder {
    @BindView(R.id.settings_radio_button)
    public RadioButton mRadioButton;
    @BindView(R.id.settings_text)
    public FontedTextView mText;
    /**
     * The size this row offers, set by attachData; the adapter reads it when the row is chosen.
     */
    public int cacheSize;
    private SettingsRadioListener settingsRadioListener;

    public SettingsHolderRadio(View itemView, SettingsRadioListener settingsRadioListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.settingsRadioListener = settingsRadioListener;
    }

    public void attachData(int dataSize, int cacheSize) {
        this.cacheSize = dataSize;
        // A row matching the adapter's current size checks itself and reports, so the adapter
        // learns which holder is chosen.
        if (dataSize == cacheSize) {
            mRadioButton.setChecked(true);
            settingsRadioListener.chooseElement(this);
        }
        mText.setText(dataSize + " " + App.get().getString(R.string.mb));
    }

    @OnClick(R.id.settings_radio_button)
    public void clickButton() {
        if (settingsRadioListener != null) {
            settingsRadioListener.chooseElement(this);
        }
    }

    @OnClick(R.id.settings_radio_layout)
    public void clickLayout() {
        // A tap on an already checked row does nothing, so the chosen row is never reported twice
        // this way.
        if (!mRadioButton.isChecked()) {
            mRadioButton.setChecked(true);
            clickButton();
        }
    }
}
