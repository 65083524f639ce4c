// Stand-in for the obfuscated image loader's target image size e_2 (no registry serves it): the
// width and height a loaded image is scaled down towards.
package com.b.a.b.a;

public class e_2 {

    public final int width;
    public final int height;

    public e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
