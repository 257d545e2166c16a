/*
 * Gives a navigation item a touch-driven pressed look. On DOWN it turns the child text red and
 * sets an active drawable chosen by the layout's String tag. On UP or CANCEL it restores black
 * text and the idle drawable, and an UP on a non-clickable layout also calls callOnClick. The
 * children must carry the ids navigation_main_text and navigation_main_image.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;

public class FocusableRelativeLayout extends RelativeLayout {
    public FocusableRelativeLayout(Context context) {
        super(context);
    }

    public FocusableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FocusableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Its result is ignored, because this method returns its own value.
        super.onTouchEvent(event);
        TextView text;
        ImageView image;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // There is no break, so ACTION_UP falls through to the CANCEL branch. A tap both
                // clicks and restores the idle look. super has already clicked a clickable item.
                if (!isClickable())
                    callOnClick();
                case MotionEvent.ACTION_CANCEL:
                    text = findViewById(R.id.navigation_main_text);
                    image = findViewById(R.id.navigation_main_image);
                    text.setTextColor(App.get().getResources().getColor(android.R.color.black));

                    // The tag must be a non-null String, since another type fails the cast and
                    // null makes the switch throw NullPointerException. An unknown tag leaves the
                    // image unchanged.
                    switch ((String) this.getTag()) {
                        case "tracks":
                            // The "tracks" idle drawable is restored only when
                            // CoreActivity.isNewFeed is true; otherwise the image keeps what the
                            // press set.
                            if(CoreActivity.isNewFeed)
                                image.setImageResource(R.drawable.tracs);
                            break;
                        case "soc":
                            image.setImageResource(R.drawable.news_line);
                            break;
                        case "fav":
                            image.setImageResource(R.drawable.favorites);
                            break;
                        case "search":
                            image.setImageResource(R.drawable.search);
                            break;
                    }
                break;
                case MotionEvent.ACTION_DOWN:
                    text = findViewById(R.id.navigation_main_text);
                    image = findViewById(R.id.navigation_main_image);

                    text.setTextColor(App.get().getResources().getColor(R.color.red));

                    switch ((String)this.getTag()) {
                        case "tracks":
                            // This is the same drawable the release may restore, so for "tracks"
                            // the red text is what marks the press.
                            image.setImageResource(R.drawable.tracs);
                            break;
                        case "soc":
                            image.setImageResource(R.drawable.news_line_active);
                            break;
                        case "fav":
                            image.setImageResource(R.drawable.favorits_active);
                            break;
                        case "search":
                            image.setImageResource(R.drawable.search_active);
                            break;
                    }
                break;
        }
        // Returning true for each action claims the gesture, so the layout keeps getting MOVE, UP
        // and CANCEL after DOWN even when it is not clickable.
        return true;
    }
}
