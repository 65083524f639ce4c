// Stand-in for the obfuscated image loader's display options c_2 (no registry serves it), built
// through a_2: b(boolean) keeps loaded images in the memory cache, d(boolean) keeps downloads in
// the disk cache, a(Bitmap.Config) is the decoding config, d() builds the options.
package com.b.a.b;

import android.graphics.Bitmap;

public class c_2 {

    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final Bitmap.Config config;

    private c_2(a_2 builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        config = builder.config;
    }

    public static class a_2 {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        public a_2 b(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public a_2 d(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public c_2 d() {
            return new c_2(this);
        }
    }
}
