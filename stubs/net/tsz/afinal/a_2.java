// Stand-in for afinal's obfuscated bitmap loader a_2 (the same job as FinalBitmap under another
// name; no registry serves afinal). a(Context) gives a loader and a(View, String) displays the
// image at a URL through FinalBitmap: loaded off the main thread, set on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;

public class a_2 {

    private final FinalBitmap bitmap;

    private a_2(FinalBitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Context context) {
        return new a_2(FinalBitmap.create(context));
    }

    public void a(View view, String uri) {
        bitmap.display(view, uri);
    }
}
