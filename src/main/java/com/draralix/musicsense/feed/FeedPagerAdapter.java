/*
 * Supplies the pages of the feed's image pager: one inflated layout per drawable, each with a
 * background color and a status bar color kept index-aligned with it. The constructor picks a
 * slice of the five drawables and their colors according to the first-generation and Facebook
 * flags. changeToError later cuts the colors off at the current page and gives that slot the error
 * colors. It also shows a try-again control on the next page and switches getCount into error
 * mode. That control calls back into the feed through a weak reference.
 */
package com.draralix.musicsense.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FeedPagerAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * Five drawables in the same order as the colors built by initColors, so index i of resImages,
     * colors and colorsStatus describes one page.
     */
    private int[] resImages = new int[]{
            R.drawable.facebook_1,
            R.drawable.location,
            R.drawable.radio_3,
            R.drawable.preferences_4,
            R.drawable.preferences_icon_copy
    };

    /**
     * Set by changeToError to the current page plus one, which is the tag of the page that shows
     * the try-again control; it stays zero until then.
     */
    private int errorSize = 0;
    private boolean isError;
    private boolean isFromFacebook;
    /**
     * Held weakly so the adapter does not keep the feed reachable after it is gone.
     */
    private WeakReference<AbstractFeed> activityFeed;

    public Integer[] colors;
    public Integer[] colorsStatus;

    public FeedPagerAdapter(Context aContext, AbstractFeed activity, boolean isFromFacebook, boolean isFirstGen) {
        mContext = aContext;
        activityFeed = new WeakReference<>(activity);
        initColors();

        // Each branch slices all three arrays alike to keep them aligned. First generation without
        // Facebook keeps indices 1 to 3: location, radio and preferences, so 3 pages. First
        // generation with Facebook keeps 0 to 3, so 4 pages. Later runs without Facebook drop only
        // the Facebook page, so 4 pages. Otherwise all five stay.
        if (isFirstGen && !isFromFacebook) {
            resImages = Arrays.copyOfRange(resImages, 1, 4);
            colors = Arrays.copyOfRange(colors, 1, 4);
            colorsStatus = Arrays.copyOfRange(colorsStatus, 1, 4);
        } else if (isFirstGen) {
            resImages = Arrays.copyOfRange(resImages, 0, 4);
            colors = Arrays.copyOfRange(colors, 0, 4);
            colorsStatus = Arrays.copyOfRange(colorsStatus, 0, 4);
        } else if (!isFromFacebook) {
            resImages = Arrays.copyOfRange(resImages, 1, resImages.length);
            colors = Arrays.copyOfRange(colors, 1, colors.length);
            colorsStatus = Arrays.copyOfRange(colorsStatus, 1, colorsStatus.length);
        }
    }

    /**
     * Resolves five page colors and five status bar colors in the order facebook, location, radio,
     * preferences, success, matching resImages before trimming; the constructor must call it
     * before slicing.
     */
    private void initColors() {
        Integer fColor = ContextCompat.getColor(mContext, R.color.feed_facebook_color);
        Integer lColor = ContextCompat.getColor(mContext, R.color.feed_location_color);
        Integer rColor = ContextCompat.getColor(mContext, R.color.feed_radio_color);
        Integer pColor = ContextCompat.getColor(mContext, R.color.feed_preferences_color);
        Integer sColor = ContextCompat.getColor(mContext, R.color.feed_success_color);

        colors = new Integer[]{fColor, lColor, rColor, pColor, sColor};

        fColor = ContextCompat.getColor(mContext, R.color.feed_facebook_color_status);
        lColor = ContextCompat.getColor(mContext, R.color.feed_location_color_status);
        rColor = ContextCompat.getColor(mContext, R.color.feed_radio_color_status);
        pColor = ContextCompat.getColor(mContext, R.color.feed_preferences_color_status);
        sColor = ContextCompat.getColor(mContext, R.color.feed_success_color_status);

        colorsStatus = new Integer[]{fColor, lColor, rColor, pColor, sColor};
    }

    public void changeToError(ViewPager feedImageViewPager) {
        int position = feedImageViewPager.getCurrentItem();
        try {
            isError = true;
            // Example: with the pager on page 1, errorSize becomes 2 and colors becomes the old
            // color 0 followed by the error color. The page tagged 2 switches to its try-again
            // control, and getCount then reports 3 pages.
            errorSize = position + 1;

            Integer[] colorsNew = new Integer[errorSize];
            for (int i = 0; i < errorSize - 1; i++) {
                colorsNew[i] = colors[i];
            }
            colorsNew[errorSize - 1] = ContextCompat.getColor(mContext, R.color.feed_error_color);
            colors = colorsNew;

            Integer[] colorsNewS = new Integer[errorSize];
            for (int i = 0; i < errorSize - 1; i++) {
                colorsNewS[i] = colorsStatus[i];
            }
            colorsNewS[errorSize - 1] = ContextCompat.getColor(mContext, R.color.feed_error_color_status);
            colorsStatus = colorsNewS;

            // instantiateItem tags each layout with its position, so this finds the page after the
            // current one, but only if the pager has already created it.
            View childAt = feedImageViewPager.findViewWithTag(errorSize);
            if (childAt != null) {
                childAt.findViewById(R.id.feed_image_res).setVisibility(View.INVISIBLE);
                childAt.findViewById(R.id.feed_try_again).setVisibility(View.VISIBLE);
            }
            // Makes the pager read getCount again, which now uses the error count.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int image;
        try {
            // In error mode getCount can exceed resImages.length, so an out-of-range position
            // takes the previous page's image instead.
            image = resImages[position];
        } catch (Exception e) {
            Crashlytics.logException(e);
            image = resImages[position - 1];
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout;
        // Only the preferences drawable uses the radio layout and every other page uses the
        // Facebook layout; both must contain feed_image_res and feed_try_again.
        if (R.drawable.preferences_4 == image) {
            layout = (ViewGroup) inflater.inflate(R.layout.feed_radio, collection, false);

        } else {
            layout = (ViewGroup) inflater.inflate(R.layout.feed_facebook, collection, false);
        }
        ImageView view = (ImageView) layout.findViewById(R.id.feed_image_res);
        layout.findViewById(R.id.feed_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the pager through the feed only while the feed is still alive.
                if (activityFeed != null && activityFeed.get() != null) {
                    activityFeed.get().startPager();
                }
            }
        });

        // Decodes with the application's resources through decodeResource, which lowers resolution
        // rather than failing when memory runs out.
        view.setImageBitmap(decodeResource(App.get().getResources(), image));
        collection.addView(layout);
        // changeToError reads this position tag back to find the page to mark.
        layout.setTag(position);

        return layout;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // In error mode the count is errorSize + 1, so no pages after the try-again page are
        // offered.
        return isError ? errorSize + 1 : resImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Zero until changeToError has run.
     */
    public int getLastPage() {
        return errorSize;
    }

    // Retries decoding with a larger sample size whenever it runs out of memory.
    private static Bitmap decodeResource(Resources res, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        // Tries sample sizes 1, 2, 3 and so on up to 32; a larger size makes the decoder subsample
        // the image so it needs less memory. If every attempt runs out of memory, the result is
        // null.
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(res, id, options);
                Log.d("TAG_LOG", "Decoded successfully for sampleSize " + options.inSampleSize);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.e("TAG_LOG", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
                options.inSampleSize++;
            }
        }
        return bitmap;
    }
}
