// Stand-in for the umeng social SDK's UMImage (no registry serves umeng): a drawable resource
// used as the thumbnail of a shared link.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final Context context;
    final int resId;

    /**
     * umeng's UMImage also takes a URL, a file or a bitmap.
     */
    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
