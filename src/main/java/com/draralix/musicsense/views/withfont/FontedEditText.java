package com.draralix.musicsense.views.withfont;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText under the name the layouts inflate; it keeps the theme's typeface.
 */
public class FontedEditText extends AppCompatEditText {

    public FontedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
