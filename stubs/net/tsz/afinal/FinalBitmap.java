// Stand-in for the afinal library's FinalBitmap (no registry serves afinal). display() loads the
// image at a URL (or a local file path) off the main thread, from a memory cache, a disk cache in
// the app's cache directory or over HTTP, and sets it on the view on the main thread. f() clears
// both caches.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    // The last uri asked for each view (main thread only), so a late result never overwrites a newer one.
    private static final Map<View, String> wanted = new WeakHashMap<View, String>();

    private final File diskDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FinalBitmap(Context context) {
        diskDir = new File(context.getCacheDir(), "afinal_bitmaps");
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(final View view, final String uri) {
        if (view == null) {
            return;
        }
        wanted.put(view, uri);
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            return;
                        }
                        memoryCache.put(uri, bitmap);
                        if (uri.equals(wanted.get(view))) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Clears the memory and disk image caches. */
    public void f() {
        memoryCache.evictAll();
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private Bitmap load(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
        }
        File file = new File(diskDir, String.valueOf(uri.hashCode()));
        try {
            if (!file.exists()) {
                download(uri, file);
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            file.delete();
        }
        return bitmap;
    }

    private void download(String uri, File file) throws IOException {
        diskDir.mkdirs();
        File part = new File(diskDir, file.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
    }
}
