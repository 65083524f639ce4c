// Stand-in for the afinal library's FinalHttp (no registry serves afinal). download() fetches a
// URL over HTTP into a file on a background thread (appending to a partial file when resume is
// asked and the server sends a range) and reports progress, success or failure to the
// AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike afinal, which returns an HttpHandler that can stop the transfer, this returns nothing
     * and cannot be cancelled; AjaxCallBack.onStart is never called, and onLoading is posted about
     * once a second, ignoring the callback's own progress settings.
     */
    public void download(final String url, final String target, final boolean isResume,
            final AjaxCallBack<File> callBack) {
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long offset = isResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (offset > 0) {
                        conn.setRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    try {
                        status = conn.getResponseCode();
                        if (status / 100 != 2) {
                            throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
                        }
                        if (status != HttpURLConnection.HTTP_PARTIAL) {
                            offset = 0;
                        }
                        long length = conn.getContentLength();
                        long count = length < 0 ? -1 : offset + length;
                        long current = offset;
                        long lastReport = 0;
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file, offset > 0);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                long now = SystemClock.uptimeMillis();
                                if (count > 0 && now - lastReport >= 1000) {
                                    lastReport = now;
                                    postLoading(callBack, count, current);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        if (count > 0) {
                            postLoading(callBack, count, current);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    final File done = file;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(done);
                        }
                    });
                } catch (final Exception e) {
                    final int errorNo = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, errorNo, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }
}
