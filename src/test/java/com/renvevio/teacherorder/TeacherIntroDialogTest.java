/*
 * Shows TeacherIntroDialog on a bare Robolectric activity, takes the latest dialog Robolectric
 * recorded, and checks that clicking its tv_certain view dismisses it.
 */
package com.renvevio.teacherorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.renvevio.lzzsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The teacher-badge explainer the problem-bank detail shows: its OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherIntroDialogTest {

    @Test
    public void okClosesTheExplainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TeacherIntroDialog(activity).show();
        // Nothing else opened a dialog here, so the latest recorded dialog is the one shown just
        // above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_certain).performClick();
        assertFalse(dialog.isShowing());
    }
}
