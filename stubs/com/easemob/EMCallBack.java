// Stand-in for the easemob chat SDK's EMCallBack (no registry serves easemob): told how a chat
// login or logout went.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
