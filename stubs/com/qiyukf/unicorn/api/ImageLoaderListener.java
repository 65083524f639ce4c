// Stand-in for the Qiyu customer-service SDK's image load listener (no registry serves the SDK):
// told when an image a UnicornImageLoader loads has arrived or failed.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
