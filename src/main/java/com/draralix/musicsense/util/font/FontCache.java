package com.draralix.musicsense.util.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets by file name (for example "Roboto-Medium.ttf"), each loaded
 * once and then shared. A missing asset throws from Typeface.createFromAsset.
 */
public class FontCache {

    private final Map<String, Typeface> fonts = new HashMap<>();

    public synchronized Typeface get(String name, Context context) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
