// Stand-in for the umeng social SDK's ShareAction (no registry serves umeng, and no WeChat or QQ
// app is there to share to). share() and open() report, on the main thread, onStart and then
// onError: a share is never reported as completed, because a completed share unlocks a trial.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** Shares to the platform set with setPlatform. */
    public void share() {
        fail(platform);
    }

    /** Shares to a platform chosen from the display list. */
    public void open() {
        // umeng's open() shows a share board for the user to pick from; here nothing is shown, and
        // the first listed platform, or null, is reported.
        fail(displayList.length > 0 ? displayList[0] : null);
    }

    private void fail(final SHARE_MEDIA target) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                callback.onError(target, new IllegalStateException("no app to share to " + target + " is installed"));
            }
        });
    }
}
