/*
 * Builds a round button that draws its icon over a circle in the app's red button color. A
 * two-state background shows a darker circle while pressed, and the minimum size is set to 56 dp.
 */
package com.draralix.musicsense.views.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.draralix.musicsense.R;

/**
 * Round action button: its icon on a red circle that darkens while pressed.
 */
public class FloatingActionButton extends AppCompatImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, R.color.red_button_color);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the pressed circle (the red mixed 20% toward black) has to be added first.
        background.addState(new int[]{android.R.attr.state_pressed}, oval(ColorUtils.blendARGB(color, Color.BLACK, 0.2f)));
        background.addState(new int[0], oval(color));
        ViewCompat.setBackground(this, background);
        // Scales 56 dp to pixels, for example 112 px at density 2; the cast drops any fraction.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    private static ShapeDrawable oval(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
