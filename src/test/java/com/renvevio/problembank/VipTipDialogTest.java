/*
 * Shows the members-only dialog for problem 106 over a bare activity. It checks the dialog's title
 * and that its confirm button starts payment carrying the two strings given to the VipTipDialog
 * constructor.
 */
package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.renvevio.alipay.PayActivity;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The members-only upsell a non-member gets on a locked problem leads to payment for that problem. */
@RunWith(RobolectricTestRunner.class)
public class VipTipDialogTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void problemUpsellOpensPaymentForTheProblem() {
        // A plain Activity is enough, because the dialog only needs a context that can start
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VipTipDialog(activity, "problembank", "106").showTipDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本内容为会员专享", ((TextView) dialog.findViewById(R.id.haoping_title)).getText().toString());

        // The confirm button uses the haoping_dlg_certain id from the dialog's layout.
        dialog.findViewById(R.id.haoping_dlg_certain).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // "from" and "fromDetail" carry back the constructor's first and second strings.
        assertEquals("problembank", pay.getStringExtra("from"));
        assertEquals("106", pay.getStringExtra("fromDetail"));
    }
}
