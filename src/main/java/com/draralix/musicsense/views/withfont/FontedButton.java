package com.draralix.musicsense.views.withfont;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button under the name the layouts inflate; it keeps the theme's typeface.
 */
public class FontedButton extends AppCompatButton {

    public FontedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
