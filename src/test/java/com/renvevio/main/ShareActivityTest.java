/*
 * Builds ShareActivity, taps the Weixin share row, and checks only the toast that follows.
 */
package com.renvevio.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevio.lzzsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The share SDK stand-in has no app to share to, so no share is reported as done. */
    @Test
    public void shareToWeixinReportsNoCompletedShare() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        activity.findViewById(R.id.linl_share_weixin).performClick();
        // Idling lets the share result post its toast before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
