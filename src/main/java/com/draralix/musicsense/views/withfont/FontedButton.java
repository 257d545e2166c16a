package com.draralix.musicsense.views.withfont;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.draralix.musicsense.App;

/**
 * Button that keeps the theme's typeface until changeFont names a font file of the assets.
 */
public class FontedButton extends AppCompatButton {

    public FontedButton(Context context) {
        super(context);
    }

    public FontedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the font through the app's FontCache, for example "Roboto-Medium.ttf".
     */
    public void changeFont(String fontName) {
        setTypeface(App.get().getFontCache().get(fontName, getContext()));
    }
}
