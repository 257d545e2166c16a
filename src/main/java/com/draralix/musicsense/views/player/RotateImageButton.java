package com.draralix.musicsense.views.player;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Image button that turns with the player panel: setRotateAngle takes the slide offset, 0 for the
 * collapsed panel and 1 for the expanded one, and turns the icon by up to half a turn.
 */
public class RotateImageButton extends AppCompatImageButton {

    public RotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateAngle(float slideOffset) {
        setRotation(180 * slideOffset);
    }
}
