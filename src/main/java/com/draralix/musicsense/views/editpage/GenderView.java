/*
 * A three-segment horizontal selector offers "not set", "male" and "female". A click marks the
 * tapped segment with TAG and then restyles all three. It reports the new gender string to the
 * listener only when the index differs from currentPosition. The tag is a one-shot marker:
 * updateViews highlights whichever view carries it and then clears every tag. selectPosition
 * applies a selection from code through the same marker but never calls the listener.
 */
package com.draralix.musicsense.views.editpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draralix.musicsense.R;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.util.ArrayList;

public class GenderView extends LinearLayout  {
    public static final String TAG = GenderView.class.getName();
    @BindView(R.id.edit_gender_not_set)
    FontedTextView editGenderNotSet;
    @BindView(R.id.edit_gender_male)
    FontedTextView editGenderMale;
    @BindView(R.id.edit_gender_female)
    FontedTextView editGenderFemale;
    /**
     * List order defines the position index used everywhere: 0 is not set, 1 is male, 2 is female,
     * matching getGender.
     */
    ArrayList<FontedTextView> textViewArray = new ArrayList<>();

    private OnGenderChanged genderListener;

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be set before updateViews, which highlights the tagged view and then
            // clears it, so the previous selection loses its highlight.
            v.setTag(TAG);
            updateViews();

            // Comparing with currentPosition suppresses the callback for a repeated tap on the
            // already selected segment; the restyling still runs.
            int newPos = textViewArray.indexOf(v);
            if (newPos != currentPosition) {
                if (genderListener != null) {
                    genderListener.genderChanged(getGender(newPos));
                }
            }
            currentPosition = newPos;
        }
    };
    /**
     * Starts at 0, so a first tap on "not set" does not notify. Tapping "male" gives newPos 1,
     * which differs from 0, so the listener gets "male" and currentPosition becomes 1.
     */
    private int currentPosition;

    public GenderView(Context context) {
        super(context);
        init();
    }

    public GenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor. Inflation must come before ButterKnife.bind so the ids can be
     * found, and the list is filled after binding so it holds the bound views.
     */
    public void init() {
        this.setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.view_gender, this);
        this.setBackgroundResource(R.drawable.edit_page_gender_drawable);
        ButterKnife.bind(this);
        textViewArray.add(editGenderNotSet);
        textViewArray.add(editGenderMale);
        textViewArray.add(editGenderFemale);

        for (FontedTextView ftv : textViewArray) {
            ftv.setOnClickListener(clickListener);
        }
    }

    /**
     * pos must be 0 to 2; ArrayList.get throws IndexOutOfBoundsException otherwise. Sets
     * currentPosition so a later tap on this same segment does not notify.
     */
    public void selectPosition(@IntRange(from = 0, to = 2) int pos) {
        textViewArray.get(pos).setTag(TAG);
        currentPosition = pos;
        updateViews();
    }

    public void setGenderListener(OnGenderChanged genderListener) {
        this.genderListener = genderListener;
    }

    /**
     * Position 0, and any value outside 1 to 2, yields the empty string.
     */
    private String getGender(int pos) {
        String s = "";
        switch(pos) {
            case 0:s = "";break;
            case 1:s = "male";break;
            case 2:s = "female";
        }
        return s;
    }

    /**
     * The tagged view gets the accent background and white text; every other view gets a
     * transparent background and accent-coloured text. With no tagged view, all three end up
     * unhighlighted.
     */
    public void updateViews() {
        for (FontedTextView ftv: textViewArray ) {
            if (TAG.equals(ftv.getTag())) {
                ftv.setBackgroundColor(getResources().getColor(R.color.social_edit_color));
                ftv.setTextColor(Color.WHITE);
            } else {
                ftv.setBackgroundColor(Color.TRANSPARENT);
                ftv.setTextColor(getResources().getColor(R.color.social_edit_color));
            }
            // the tag only marks the pending selection, so clear it once styled
            ftv.setTag(null);
        }
    }

    public interface OnGenderChanged {
        void genderChanged (String newGender);
    }
}
