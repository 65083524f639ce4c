// Stand-in for the obfuscated image loader d_2 (no registry serves it). a() is the loader;
// a(uri, size, options) loads a bitmap from an http, https or file uri on the calling thread and
// a(uri, size, options, listener) does it on a background thread and reports to the listener on
// the main thread. Bitmaps are kept in the memory cache c() and downloads in the disk cache
// directory f() (under the app's cache directory) as the options ask.
package com.b.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.b.a.b.a.b_2;
import com.b.a.b.a.e_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d_2 {

    private static d_2 instance;

    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final File diskCache = new File(System.getProperty("java.io.tmpdir"), "image-loader");
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public LruCache<String, Bitmap> c() {
        return memoryCache;
    }

    public File f() {
        return diskCache;
    }

    /** The bitmap at uri, or null when it cannot be loaded. */
    public Bitmap a(String uri, e_2 size, c_2 options) {
        try {
            return load(uri, size, options);
        } catch (IOException e) {
            return null;
        }
    }

    public void a(final String uri, final e_2 size, final c_2 options, final com.b.a.b.f.d_2 listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable failure = null;
                try {
                    bitmap = load(uri, size, options);
                } catch (IOException e) {
                    failure = e;
                }
                final Bitmap loaded = bitmap;
                final Throwable error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.a(uri, null, loaded);
                        } else {
                            listener.a(uri, null, new b_2(error));
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri, e_2 size, c_2 options) throws IOException {
        String key = uri + "_" + (size == null ? "0x0" : size.width + "x" + size.height);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data;
        switch (com.b.a.b.d.b_2.a_2.a(uri)) {
        case HTTP:
        case HTTPS:
            File cached = com.b.a.c.a_2.a(uri, diskCache);
            if (cached != null) {
                data = read(new FileInputStream(cached));
            } else {
                data = download(uri);
                if (options.cacheOnDisk) {
                    diskCache.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(diskCache, String.valueOf(uri.hashCode())));
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                }
            }
            break;
        case FILE:
            data = read(new FileInputStream(uri.substring("file://".length())));
            break;
        default:
            throw new IOException("unsupported uri " + uri);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.config;
        if (size != null) {
            decode.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decode);
            decode.inJustDecodeBounds = false;
            decode.inSampleSize = 1;
            while (decode.outWidth / (decode.inSampleSize * 2) >= size.width
                    && decode.outHeight / (decode.inSampleSize * 2) >= size.height) {
                decode.inSampleSize *= 2;
            }
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        if (options.cacheInMemory) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
