// Stand-in for the umeng social SDK's platform list SHARE_MEDIA (no registry serves umeng): the
// platforms the app shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * umeng's enum has many more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
