package com.draralix.musicsense.util;

import android.net.Uri;

import com.draralix.musicsense.App;

public class ImageResizer {
    private static final String startLink = "https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy?url=";
    private static final String endLink = "&container=focus&resize_w=";

    /**
     * @param url - image url
     * @param dpWitdth - dimension resource id of the image width
     * @return proxy url of the image resized to that width in pixels
     */
    public static String resizeDp(String url, int dpWitdth) {
        // The dimension is resolved to pixels for the screen density. For example, 100dp at 3x
        // density gives resize_w=300.
        int size = App.get().getResources().getDimensionPixelSize(dpWitdth);
        // The image address is encoded, so its own query stays in the proxy's url parameter.
        return startLink + Uri.encode(url) + endLink + size;
    }

}
