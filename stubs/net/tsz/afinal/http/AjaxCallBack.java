// Stand-in for afinal's http.AjaxCallBack (no registry serves afinal): the callbacks FinalHttp
// calls on the main thread while and after it downloads. Each does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count is the whole size in bytes, current the bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status code, or 0 when there was none. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
