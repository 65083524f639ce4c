// Stand-in for the umeng push SDK's UTrack (no registry serves umeng): ICallBack is told whether
// a PushAgent alias change succeeded.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
