// Stand-in for the easemob chat SDK's EMChatManager (no registry serves easemob and no chat
// server is reachable here): login() signs the user in at once on a background thread and
// reports success; the stand-in receives no messages, so there are no conversations to load and
// no unread messages. One manager per running application.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

    private static EMChatManager instance;

    private final Object application;
    private volatile String currentUser;

    private EMChatManager(Object application) {
        this.application = application;
    }

    public static synchronized EMChatManager getInstance() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            application = null;
        }
        if (instance == null || instance.application != application) {
            instance = new EMChatManager(application);
        }
        return instance;
    }

    /** The action of the ordered broadcast sent when a chat message arrives. */
    public String getNewMessageBroadcastAction() {
        return "com.easemob.chat.NEW_MESSAGE";
    }

    public int getUnreadMsgsCount() {
        return 0;
    }

    /**
     * The password is ignored and onError never fires, whereas easemob's login reports a wrong
     * password through onError.
     */
    public void login(final String user, String password, final EMCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                currentUser = user;
                callBack.onSuccess();
            }
        }.start();
    }

    /** Creates a chat account; the stand-in keeps none, since its login() accepts any user. */
    public synchronized void createAccountOnServer(String user, String password) {
    }

    public void loadAllConversations() {
    }

    /** The signed-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void logout() {
        currentUser = null;
    }
}
