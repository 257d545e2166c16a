package com.draralix.musicsense.views.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Column of the action buttons given in the layout above a main "+" button that opens and closes
 * it. Closed, the buttons are invisible; a button made GONE by its owner stays GONE either way.
 */
public class FloatingActionsMenu extends LinearLayout {

    private FloatingActionButton mMainButton;
    private boolean isExpanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        plusPaint.setColor(Color.WHITE);
        plusPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mMainButton = new FloatingActionButton(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                float c = getWidth() / 2f, arm = getWidth() / 6f;
                canvas.drawLine(c - arm, c, c + arm, c, plusPaint);
                canvas.drawLine(c, c - arm, c, c + arm, plusPaint);
            }
        };
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!isExpanded);
            }
        });
        addView(mMainButton);
        setExpanded(false);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        isExpanded = expanded;
        // Turned by 45° the "+" reads as a close mark.
        mMainButton.setRotation(expanded ? 45 : 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMainButton && child.getVisibility() != GONE) {
                child.setVisibility(expanded ? VISIBLE : INVISIBLE);
            }
        }
    }
}
