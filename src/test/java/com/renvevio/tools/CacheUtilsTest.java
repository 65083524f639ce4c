/*
 * Checks CacheUtils' disk cache on a Robolectric context. Writing a JSON array under a key that
 * already holds one appends its elements, and deleting the cache leaves nothing to read after it
 * is reopened.
 */
package com.renvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.jakewharton.disklrucache.DiskLruCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {
    /** As RecruitmentService caches pages: the first page is stored, later pages are appended. */
    @Test
    public void laterPagesAreAppendedToTheCachedJsonArray() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DiskLruCache cache = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context, "recruit"), context);
        // A new cache holds no value for the key, so the read gives null.
        assertNull(CacheUtils.readDiskCacheValue(cache, "recruit"));
        CacheUtils.writeDiskCacheValue(cache, "recruit", "[{\"ids\":[1]},{\"ids\":[2]}]");
        // Writing [3] onto the stored [1],[2] array gives a three-element array; a plain overwrite
        // would leave only [3].
        CacheUtils.writeDiskCacheValue(cache, "recruit", "[{\"ids\":[3]}]");
        assertEquals("[{\"ids\":[1]},{\"ids\":[2]},{\"ids\":[3]}]", CacheUtils.readDiskCacheValue(cache, "recruit"));
        // DiskLruCache.delete removes the cache's directory, so the cache is reopened before the
        // next read, and that read finds nothing.
        cache.delete();
        cache = CacheUtils.openDiskCache(CacheUtils.getCacheFile(context, "recruit"), context);
        assertNull(CacheUtils.readDiskCacheValue(cache, "recruit"));
    }
}
