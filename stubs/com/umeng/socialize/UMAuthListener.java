// Stand-in for the umeng social SDK's UMAuthListener (no registry serves umeng): told how a
// third-party sign-in through UMShareAPI.getPlatformInfo went; data carries "uid", "name" and
// "iconurl".
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
