// Stand-in for the umeng push SDK's PushAgent (no registry serves umeng and no push service is
// reachable here): the aliases this device is registered under, by alias type, are kept in the
// app's preferences; each change reports success to its callback.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    private final SharedPreferences aliases;

    private PushAgent(Context context) {
        aliases = context.getSharedPreferences("umeng_push_aliases", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /**
     * The callback runs before this returns; umeng's PushAgent answers later, after its server
     * replies.
     */
    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.edit().putString(type, alias).commit();
        callBack.onMessage(true, "alias " + alias + " added for " + type);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (alias.equals(aliases.getString(type, null))) {
            aliases.edit().remove(type).commit();
        }
        callBack.onMessage(true, "alias " + alias + " removed for " + type);
    }
}
