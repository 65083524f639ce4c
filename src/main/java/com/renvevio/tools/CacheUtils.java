/*
 * Two caching layers share this class. A SharedPreferences store named VideoCache packs a four-row
 * string record into one delimited string per key, and DiskLruCache helpers find a cache
 * directory, open it, and read and write single-value entries, merging a new value into any
 * existing one. openDiskCache produces the cache that the read and write helpers take. isExpired
 * compares a file's modification time with a limit in hours, and deleteContents empties a
 * directory tree.
 */
package com.renvevio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashSet;

public class CacheUtils {

    public static SharedPreferences prefs;

    public static int rowCount = 4;
    /**
     * Computed once when the class loads (48 with rowCount 4); later changes to rowCount do not
     * update it.
     */
    public static int maxEntries = 12 * rowCount;
    public static int blockSize = 8;

    /**
     * 读取缓存
     */
    public static String[][] readCache(Context context, String key) {
        // Row 0 receives the id list and rows 1 to 3 use only index 0; the 50-slot row 0 is
        // replaced by the split result.
        String[][] contentRecord = new String[4][50];
        SharedPreferences preferences = context.getSharedPreferences("VideoCache", Context.MODE_APPEND);
        String orderedIds;
        try {
            orderedIds = preferences.getString(key, null);
        } catch (Exception e) {
            return null;
        }

        if (orderedIds != null) {
            try {
                // The stored form is id#id#...#@v1@v2@v3: "7#9#@a@b@c" splits into "7#9#", "a",
                // "b", "c", and row 0 becomes {"7","9"} because split drops trailing empty
                // strings; fewer than four parts throws and returns null.
                String[] strArr = orderedIds.split("@");
                contentRecord[0] = strArr[0].split("#");
                contentRecord[1][0] = strArr[1];
                contentRecord[2][0] = strArr[2];
                contentRecord[3][0] = strArr[3];
            } catch (Exception e) {
                return null;
            }
            if (contentRecord[0][0] == null) {
                return null;
            } else {
                if (contentRecord[0].length >= 1) {
                    return contentRecord;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * 存储缓存
     */
    public static void writeCache(Context context, String key, String[][] contentRecord) {
        SharedPreferences preferences = context.getSharedPreferences("VideoCache", Context.MODE_APPEND);
        LinkedHashSet<String> cached = new LinkedHashSet<String>();
        if (contentRecord[0] != null) {
            if (contentRecord[0].length > 0) {
                StringBuilder builder = new StringBuilder();
                // Each id gets a trailing #, which readCache's split removes; a null id is written
                // as the text "null".
                for (String id : contentRecord[0]) {
                    builder.append(id).append("#");
                }
                builder.append("@").append(contentRecord[1][0]);
                builder.append("@").append(contentRecord[2][0]);
                builder.append("@").append(contentRecord[3][0]);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, builder.toString());
                // commit writes to storage before returning.
                editor.commit();
            }
        }
    }

    /**磁盘缓存**/
    /**
     * get the existing or new cache file
     */
    public static File getCacheFile(Context context, String key)
    {
        String cachePath = context.getCacheDir().getPath();
        if (cachePath == null && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()))
        {
            cachePath = context.getExternalCacheDir().getPath();
        }

        // 没有 key 时返回缓存目录本身
        if (key == null)
        {
            return new File(cachePath);
        }


        return new File(cachePath + File.separator + key);
    }

    public static boolean notExists(File cacheFile)
    {
        return cacheFile.exists() == false;
    }
    /**
     * helper to open cache file 打开磁盘缓存文件file
     */
    public static DiskLruCache openDiskCache(File cacheFile,Context context) throws IOException
    {
        if(cacheFile.exists()==false)
            cacheFile.mkdirs();
        // Opens with the app version code as cache version, one value per entry and a size limit
        // of 4096*2048 = 8,388,608 bytes; DiskLruCache discards its contents when the stored
        // version differs.
        return DiskLruCache.open(cacheFile, AppContext.getVersionCode(context), 1, 4096*2048);
    }

    public static String  readDiskCacheValue(DiskLruCache diskLruCache,String cacheKey) throws IOException
    {
        // A missing key gives a null snapshot and so a null result; only value index 0 exists
        // because the cache was opened with one value per entry.
        DiskLruCache.Snapshot snapshot = diskLruCache.get(cacheKey);
        if(snapshot!=null)
            return snapshot.getString(0);
        return null;
    }

    public static  void writeDiskCacheValue(DiskLruCache diskLRUCache, String cacheKey,String cacheValue)
    {
        DiskLruCache.Editor editor=null;
        OutputStream os=null;
        try
        {
            // edit returns null while another edit of the same key is open, in which case nothing
            // is written.
            editor=diskLRUCache.edit(cacheKey);
            if(editor!=null)
            {
                os=editor.newOutputStream(0);
                // Merges with an existing value by turning its last character into "," and
                // dropping the new value's first character; e.g. "[a]" and "[b]" become "[a,b]".
                if(diskLRUCache.get(cacheKey)!=null)
                {
                    String temp=diskLRUCache.get(cacheKey).getString(0);
                    String temp2=cacheValue.subSequence(1,cacheValue.length()).toString();
                    os.write((temp.substring(0,temp.length()-1)+','+temp2).getBytes());
                }
                else
                {
                    os.write(cacheValue.getBytes());
                }
                os.close();
                // commit makes the new value readable, and flush writes the journal so the entry
                // survives a restart.
                editor.commit();
                diskLRUCache.flush();
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            // Frees the entry for the next write and drops the half-written value.
            if(editor!=null)
                editor.abortUnlessCommitted();
            if(os!=null)
                try { os.close(); } catch(IOException ignored) {}
        }
    }

    public static boolean isExpired(File cacheFile,int hoursElapsed)
    {
        // The limit is int arithmetic: 24 hours gives 86,400,000 ms, but above 596 hours it
        // overflows to a negative value and every file counts as expired; a missing file has
        // lastModified 0 and also counts as expired.
        if(System.currentTimeMillis()-cacheFile.lastModified()>hoursElapsed*60*60*1000)
            return true;
        return false;
    }

    /** Deletes the contents of dir, recursively. */
    public static void deleteContents(File dir) throws IOException {
        // listFiles returns null for a path that is not a readable directory.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory; the first failed delete throws and leaves the remaining files in
                // place.
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }
}
