package com.renvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renvevio.lzzsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private final List<Integer> answers = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.what);
        }
    };

    private Dialog tap(Activity activity, int buttons, int buttonId) {
        ConfirmDialog.show(activity, "提示", "确定删除吗？", buttons, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Confirm sends 1 and cancel 0; any mode other than 2 has no cancel button. */
    @Test
    public void buttonsAnswerThroughTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = tap(activity, 2, R.id.setting_account_bind_cancel);
        assertFalse(dialog.isShowing());
        tap(activity, 2, R.id.setting_account_bind_confirm);
        dialog = tap(activity, 5, R.id.setting_account_bind_confirm);
        assertEquals(View.GONE, dialog.findViewById(R.id.setting_account_bind_cancel).getVisibility());
        assertEquals("[0, 1, 1]", answers.toString());
    }
}
