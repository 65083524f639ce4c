// Stand-in for the Qiyu customer-service SDK's image loader interface (no registry serves the
// SDK): the app's tools.ImageLoaderFactory implements it to load images for the SDK's screens.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {

    /** The image at uri if it can be had at once (e.g. from a cache), else null. */
    Bitmap loadImageSync(String uri, int width, int height);

    /** Loads the image at uri and reports it to listener. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
