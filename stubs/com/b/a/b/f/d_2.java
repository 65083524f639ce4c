// Stand-in for the obfuscated image loader's load listener d_2 (no registry serves it): the
// loader calls a(uri, view, bitmap) when an image has loaded and a(uri, view, reason) when it
// failed, on the main thread. Both do nothing unless overridden.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b_2;

public class d_2 {

    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    public void a(String imageUri, View view, b_2 failReason) {
    }
}
