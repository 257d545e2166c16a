/*
 * Callback through which a radio row tells its owner it was chosen.
 */
package com.draralix.musicsense.settings;

import com.draralix.musicsense.settings.holders.SettingsHolderRadio;

public interface SettingsRadioListener {
    void chooseElement(SettingsHolderRadio holder);
}
