/*
 * Fills in and submits the feedback form, then checks what reaches the feedback table and what the
 * user sees. A valid submission shows the success toast and finishes the screen. Whitespace-only
 * text is refused with a toast and leaves the table text unchanged.
 */
package com.renvevio.more;

import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFeedbackActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void feedbackIsSentWithTypeTextAndContact() throws Exception {
        MoreFeedbackActivity activity = Robolectric.buildActivity(MoreFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("  真题解析能再详细些  ");
        ((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("qq 10001");
        // The chosen radio button sets the type label that is stored with the feedback.
        activity.findViewById(R.id.rb_feedback_error).performClick();
        activity.findViewById(R.id.btn_feedback_submit).performClick();

        // The screen finishes only after a successful submit, so this is the signal that the
        // backend has stored the entry.
        waitFor(5000, activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        String stored = TestBackend.table("feedback");
        // The stored detail has no surrounding spaces, so the text is trimmed before it is sent.
        assertTrue(stored, stored.contains("\"ufeDetail\":\"真题解析能再详细些\""));
        assertTrue(stored, stored.contains("\"ufeType\":\"内容纠错\""));
        assertTrue(stored, stored.contains("\"ufeContactWay\":\"qq 10001\""));
    }

    @Test
    public void blankTextIsRefusedAndNothingIsSent() {
        // The table is captured as raw text before the activity exists, so any write at all would
        // change it.
        String before = TestBackend.table("feedback");
        MoreFeedbackActivity activity = Robolectric.buildActivity(MoreFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("   ");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The unchanged table text shows that no request was stored.
        assertEquals(before, TestBackend.table("feedback"));
    }
}
