// Stand-in for the obfuscated image loader's disk cache lookup a_2 (no registry serves it):
// a(uri, dir) is the file the disk cache directory holds for that uri, or null.
package com.b.a.c;

import java.io.File;

public class a_2 {

    public static File a(String uri, File diskCache) {
        File file = new File(diskCache, String.valueOf(uri.hashCode()));
        return file.exists() ? file : null;
    }
}
