// Stand-in for the easemob chat UI's DemoHXSDKHelper (no registry serves easemob): whether the
// chat user is signed in, and signing out through EMChatManager.
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {

    private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    /** Signs out; callBack may be null. */
    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout();
        if (callBack != null) {
            callBack.onSuccess();
        }
    }
}
