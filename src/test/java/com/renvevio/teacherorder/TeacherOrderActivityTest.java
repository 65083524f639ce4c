/*
 * Exercises the booking screen against TestBackend, with user 1 logged in before every test.
 * open() starts TeacherOrderActivity with the extras the tutor page sends, waits for the day pager
 * to gain an adapter and a page, and keeps that first page. fill() types the remark, phone and
 * email into that page and presses order. Outcomes are read from the backend's appointments table,
 * the latest toast and the latest dialog.
 */
package com.renvevio.teacherorder;

import static com.renvevio.TestSupport.logIn;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.usercenter.UserCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a tutor's time slot: day tabs from the tutor's free times, form checks, credits, one booking a slot. */
@RunWith(RobolectricTestRunner.class)
public class TeacherOrderActivityTest {

    private TeacherOrderActivity activity;
    /**
     * First day page of the pager; fill() and the assertions use its views.
     */
    private View page;

    @Before
    public void setUp() {
        TestBackend.start();
        logIn(1, "张晓明");
    }

    private void open(int tid, int itemid, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherOrderActivity.class)
                .putExtra("uid", 1).putExtra("tid", tid).putExtra("itemid", itemid)
                .putExtra("tname", "导师").putExtra("type", type);
        activity = Robolectric.buildActivity(TeacherOrderActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.teacher_order_viewpager);
        // The day tabs come from an asynchronous fetch of the tutor's free times, so the pager has
        // no adapter or child until that fetch finishes.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        page = pager.getChildAt(0);
    }

    private void fill(String remark, String phone, String email) {
        ((TextView) page.findViewById(R.id.et_teacher_remark)).setText(remark);
        ((TextView) page.findViewById(R.id.et_order_phone)).setText(phone);
        ((TextView) page.findViewById(R.id.et_order_email)).setText(email);
        page.findViewById(R.id.btn_teacher_order).performClick();
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void booksASlotForCreditsAndOnlyOnce() throws Exception {
        // The balance is read before booking so that the charge can be checked as a drop of 100
        // rather than as a fixed total.
        int before = new UserCenterService(activityContext()).getMyCenter(1).getCreditsnum();
        open(1, 1, "简历修改");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.teacher_order_viewpager);
        // Tutor 1 has two free days; the first page shows its first 30-minute slot priced at 100
        // credits.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("11月1日", pager.getAdapter().getPageTitle(0));
        assertEquals("11月1日  09:00-09:30", ((TextView) page.findViewById(R.id.tv_teacher_time)).getText().toString());
        assertEquals("100积分", ((TextView) page.findViewById(R.id.txt_order_money)).getText().toString());

        fill("想改简历", "13800000001", "");
        // The appointment is stored asynchronously; once the slot appears, the stored date and
        // remark are checked.
        waitFor(() -> TestBackend.table("appointments").contains("\"appointtime\":\"09:00-09:30\""));
        String booked = TestBackend.table("appointments");
        assertTrue(booked.contains("\"date\":\"2030-11-01\""));
        assertTrue(booked.contains("\"apporemarks\":\"想改简历\""));
        // The success dialog is recognised by its tv_user_name view, which shows the logged-in
        // user's name.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_name) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("张晓明", ((TextView) result.findViewById(R.id.tv_user_name)).getText().toString());
        // The charge is applied once, so the balance settles at before minus 100.
        waitFor(() -> new UserCenterService(activityContext()).getMyCenter(1).getCreditsnum() == before - 100);

        // A second submit for the same slot is refused with a toast, and the success dialog's
        // button then finishes the activity.
        fill("再约一次", "13800000001", "");
        waitForToast("你已经预约过了哦");
        result.findViewById(R.id.btn_order_success).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incompleteFormsAndTooFewCreditsBookNothing() throws Exception {
        open(2, 3, "算法面试辅导");
        // Each bad form fails a check on the spot, so each toast can be read at once: an empty
        // remark first, then phone and email both empty, then a badly formed phone or email.
        fill("", "13800000001", "");
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        fill("备注", "", "");
        assertEquals("手机或邮箱不能为空", ShadowToast.getTextOfLatestToast());
        fill("备注", "12345", "not-an-email");
        assertEquals("手机号或邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        // 60 minutes at 300 credits a half hour is more than the user's 300 credits.
        ((Spinner) page.findViewById(R.id.spinner_teacher_order_time)).setSelection(1);
        // Idles so the spinner's selection callback runs and updates the price: 2 half hours at
        // 300 credits each is 600.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("600积分", ((TextView) page.findViewById(R.id.txt_order_money)).getText().toString());
        fill("备注", "", "xiaoming@example.com");
        waitForToast("积分不够哦");
        // The refused booking left no appointment for tutor 2 in the table.
        assertFalse(TestBackend.table("appointments").contains("\"tutorid\":2"));
    }

    /**
     * Returns the Robolectric application, which serves as the Context for UserCenterService.
     */
    private static android.content.Context activityContext() {
        return RuntimeEnvironment.getApplication();
    }
}
