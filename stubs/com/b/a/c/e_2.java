// Stand-in for the obfuscated image loader's memory cache lookup e_2 (no registry serves it):
// a(uri, cache) lists the bitmaps the memory cache holds for that uri, at any size.
package com.b.a.c;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class e_2 {

    public static List<Bitmap> a(String uri, LruCache<String, Bitmap> memoryCache) {
        List<Bitmap> found = new ArrayList<Bitmap>();
        for (Map.Entry<String, Bitmap> entry : memoryCache.snapshot().entrySet()) {
            if (entry.getKey().startsWith(uri + "_")) {
                found.add(entry.getValue());
            }
        }
        return found;
    }
}
