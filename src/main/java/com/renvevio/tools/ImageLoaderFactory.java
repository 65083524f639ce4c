package com.renvevio.tools;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 网易七鱼 图片加载器
 */
public class ImageLoaderFactory implements UnicornImageLoader {

    private static final String TAG = "UILImageLoader";

    /**
     * Returns null without loading when the scheme is http, https or unrecognised and neither
     * lookup below finds the uri. Any other scheme skips the lookups and is loaded directly.
     */
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
            com.b.a.b.c_2 options = new com.b.a.b.c_2.a_2()
                    .b(true)
                    .d(false)
                    .a(Bitmap.Config.RGB_565)
                    .d();

            com.b.a.b.d.b_2.a_2 scheme = com.b.a.b.d.b_2.a_2.a(uri);

            boolean isInCached = true;

            switch (scheme) {
            case HTTP:
            case HTTPS:
            case UNKNOWN:
                    isInCached = com.b.a.c.e_2.a(uri, com.b.a.b.d_2.a().c()).size() > 0 ||
                            com.b.a.c.a_2.a(uri, com.b.a.b.d_2.a().f()) != null;
                    break;
            }

            if (isInCached) {
                    com.b.a.b.a.e_2 size = null;
                    // A size is passed only when both dimensions are positive; otherwise null is
                    // passed.
                    if (width > 0 && height > 0) {
                            size = new com.b.a.b.a.e_2(width, height);
                    }

                    Bitmap bitmap = com.b.a.b.d_2.a().a(uri, size, options);
                    // A null result is logged and still returned to the caller.
                    if (bitmap == null) {
                            Log.e(TAG, "load cached image failed, uri =" + uri);
                    }
                    return bitmap;
            } else {
                    return null;
            }
    }

    /**
     * listener may be null. Each callback calls the superclass first and forwards only when a
     * listener is set.
     */
    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
            com.b.a.b.c_2 options = new com.b.a.b.c_2.a_2()
                    .b(true)
                    .d(false)
                    .a(Bitmap.Config.RGB_565)
                    .d();

            com.b.a.b.a.e_2 size = null;
            if (width > 0 && height > 0) {
                    size = new com.b.a.b.a.e_2(width, height);
            }

            com.b.a.b.d_2.a().a(uri, size, options, new com.b.a.b.f.d_2() {
                    @Override
                    public void a(String imageUri, View view, Bitmap loadedImage) {
                            super.a(imageUri, view, loadedImage);
                            if (listener != null) {
                                    listener.onLoadComplete(loadedImage);
                            }
                    }

                    @Override
                    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
                            super.a(imageUri, view, failReason);
                            if (listener != null) {
                                    listener.onLoadFailed(failReason.b());
                            }
                    }
            });
    }
}
