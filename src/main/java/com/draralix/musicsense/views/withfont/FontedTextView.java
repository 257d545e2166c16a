package com.draralix.musicsense.views.withfont;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.draralix.musicsense.App;

/**
 * TextView that keeps the theme's typeface until changeFont names a font file of the assets.
 */
public class FontedTextView extends AppCompatTextView {

    public FontedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the font through the app's FontCache, for example "Roboto-Medium.ttf".
     */
    public void changeFont(String fontName) {
        setTypeface(App.get().getFontCache().get(fontName, getContext()));
    }
}
