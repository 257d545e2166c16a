/*
 * Checks under Robolectric that ImageResizer.resizeDp keeps a queried image address intact inside
 * the address it builds.
 */
package com.draralix.musicsense.util;

import android.net.Uri;

import com.draralix.musicsense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    /** The image's own query stays in the address the proxy is given. */
    @Test
    public void imageAddressWithAQueryReachesTheProxyWhole() {
        String image = "http://img.example/cover.jpg?id=7&size=large";
        // getQueryParameter decodes the value, so this passes only if the image's own & and = were
        // encoded rather than splitting into extra parameters.
        assertEquals(image, Uri.parse(ImageResizer.resizeDp(image, R.dimen.edit_station_selector_dialog_gallery_height)).getQueryParameter("url"));
    }
}
