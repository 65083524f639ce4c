/*
 * Checks HtmlImageGetter.scaleToTextWidth, which resizes a bitmap to the laid-out width of its
 * TextView and keeps its aspect ratio, enlarging small images and shrinking large ones alike.
 */
package com.renvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlImageGetterTest {

    /** Article images fill the text's width, narrow and wide ones alike, keeping their shape. */
    @Test
    public void imagesAreScaledToTheTextWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        activity.setContentView(text);
        // Idles the main looper so that the TextView is laid out and getWidth returns a real width
        // rather than 0.
        shadowOf(Looper.getMainLooper()).idle();
        int width = text.getWidth();
        HtmlImageGetter getter = new HtmlImageGetter(activity, text);

        // A width/4 by width/8 bitmap, ratio 2:1, is enlarged to width by width/2. The delta of 1
        // allows for integer rounding in the scaled size.
        Bitmap narrow = getter.scaleToTextWidth(Bitmap.createBitmap(width / 4, width / 8, Bitmap.Config.ARGB_8888));
        assertEquals(width, narrow.getWidth(), 1);
        assertEquals(width / 2, narrow.getHeight(), 1);
        // A 2·width by width bitmap has the same ratio and is shrunk to the same width by width/2
        // size.
        Bitmap wide = getter.scaleToTextWidth(Bitmap.createBitmap(width * 2, width, Bitmap.Config.ARGB_8888));
        assertEquals(width, wide.getWidth(), 1);
        assertEquals(width / 2, wide.getHeight(), 1);
    }
}
