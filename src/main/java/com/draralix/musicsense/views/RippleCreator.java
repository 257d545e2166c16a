/*
 * Gives views a touch-feedback background chosen by API level. On Lollipop and later it is a
 * ripple drawable resource; on older versions it is a pressed/activated color selector built in
 * code. All resources come from the application context through App.get().
 */
package com.draralix.musicsense.views;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;

public class RippleCreator {

    public static void setRippleOval(View view) {
        rippleIt(view, R.drawable.ripple_oval_drawable);
    }

    public static void setRipple(View view) {
        rippleIt(view, R.drawable.ripple_rectangle_drawable);
    }

    /**
     * API 16 to 20 pass the built selector to setBackground, while below 16 only the older
     * setBackgroundDrawable exists.
     */
    private static void rippleIt(View view, int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(ContextCompat.getDrawable(App.get(), drawable));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(selectorBackgroundColor());
        } else {
            view.setBackgroundDrawable(selectorBackgroundColor());
        }
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the empty state set, which
     * matches everything, has to be added last. Pressed or activated views get the drawer color,
     * and all others get white.
     */
    private static StateListDrawable selectorBackgroundColor() {
        int colorPressed = ContextCompat.getColor(App.get(), R.color.drawer_main_color);
        int colorNormal = ContextCompat.getColor(App.get(), android.R.color.white);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(colorPressed));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(colorNormal));
        return stateListDrawable;
    }

    /**
     * Any exception while loading the ripple resource falls back to selector_color, the same
     * drawable returned before Lollipop.
     */
    public static Drawable getRippleDrawable() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return ContextCompat.getDrawable(App.get(), R.drawable.ripple_rectangle_drawable);
            } else {
                return ContextCompat.getDrawable(App.get(), R.drawable.selector_color);
            }
        } catch (Exception e) {
            return ContextCompat.getDrawable(App.get(), R.drawable.selector_color);
        }
    }
}
