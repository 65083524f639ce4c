/*
 * Implements the Unicorn image loader interface by handing requests to the Universal Image Loader
 * singleton. A blocking method returns only images that can be had without a network fetch, and an
 * asynchronous method reports back through the caller's listener. Both build the same options:
 * memory caching on, disk caching off, and RGB_565 bitmaps at two bytes per pixel.
 */
package com.renvevio.tools;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 网易七鱼 图片加载器
 */
public class ImageLoaderFactory implements UnicornImageLoader {

    private static final String TAG = "UILImageLoader";

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);

            // Local schemes such as files, assets or content keep this true and are loaded
            // directly. Only network and unrecognised URIs are checked against the memory and disk
            // caches.
            boolean isInCached = true;

            switch (scheme) {
            case HTTP:
            case HTTPS:
            case UNKNOWN:
                    isInCached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).size() > 0 ||
                            DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()) != null;
                    break;
            }

            if (isInCached) {
                    ImageSize size = null;
                    // A size is passed only when both dimensions are positive; otherwise null
                    // leaves the target size to the loader.
                    if (width > 0 && height > 0) {
                            size = new ImageSize(width, height);
                    }

                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, size, options);
                    if (bitmap == null) {
                            Log.e(TAG, "load cached image failed, uri =" + uri);
                    }
                    return bitmap;
            } else {
                    // An uncached network image gives null here rather than starting a download on
                    // the calling thread.
                    return null;
            }
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageSize size = null;
            if (width > 0 && height > 0) {
                    size = new ImageSize(width, height);
            }

            // The listener is optional and is told only of success or failure; a cancelled load
            // reaches neither of its methods.
            ImageLoader.getInstance().loadImage(uri, size, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (listener != null) {
                                    listener.onLoadComplete(loadedImage);
                            }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if (listener != null) {
                                    // Only the underlying cause is passed on, not the failure
                                    // type.
                                    listener.onLoadFailed(failReason.getCause());
                            }
                    }
            });
    }
}
