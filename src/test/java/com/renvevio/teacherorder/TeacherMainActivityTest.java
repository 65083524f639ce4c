/*
 * Drives the tutor page against TestBackend. open() launches it with tid 1, polls until the single
 * project row is present and returns the first of the two item rows, which each test then clicks.
 * Booking passes a login gate, and chatting passes a membership gate followed by a purchase in
 * PayActivity. The static PayTask paid flag used for that purchase is shared by all tests, so
 * tearDown resets it.
 */
package com.renvevio.teacherorder;

import static com.renvevio.TestSupport.logIn;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.renvevio.alipay.PayActivity;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tutor page: opened with a tutor id, it shows the tutor and their items; booking and chat gates. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMainActivityTest {

    /**
     * Set by open() and read by the tests for view lookups and started intents.
     */
    private TeacherMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        PayTask.setPaid(false);
    }

    private View open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherMainActivity.class).putExtra("tid", 1);
        activity = Robolectric.buildActivity(TeacherMainActivity.class, intent).setup().get();
        // The tutor and items load asynchronously, so the test polls for exactly one project row;
        // counting the items before that would race the load.
        waitFor(() -> {
            LinearLayout projects = (LinearLayout) activity.findViewById(R.id.ll_teacher_project);
            return projects != null && projects.getChildCount() == 1;
        });
        ListView items = (ListView) activity.findViewById(R.id.list_teacher_share);
        assertEquals(2, items.getAdapter().getCount());
        // Inflates row 0 straight from the adapter with no convert view. The tests click this
        // detached row, so they rely on the adapter attaching its click handlers inside getView.
        return items.getAdapter().getView(0, null, items);
    }

    @Test
    public void showsTheTutorFetchedByIdAndTheirItems() throws Exception {
        View row = open();
        assertEquals("李老师", ((TextView) activity.findViewById(R.id.tv_teacher_main_name)).getText().toString());
        assertEquals("求职辅导", ((TextView) activity.findViewById(R.id.tv_teacher_project_type)).getText().toString());
        assertEquals("简历修改", ((TextView) row.findViewById(R.id.tv_teacher_project_name)).getText().toString());
    }

    @Test
    public void bookingAnItemNeedsALoginAndOpensTheBookingScreen() throws Exception {
        View row = open();
        row.performClick();
        // Idles the main looper so the dialog fragment transaction commits before the fragment is
        // looked up by its "df" tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Nobody is logged in yet, so the click starts nothing and shows the login dialog fragment
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("df"));

        // Once user 1 is logged in, the same row starts the booking screen with the user, tutor
        // and item ids plus the tutor name and item name as extras.
        logIn(1, "张晓明");
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherOrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("uid", 0));
        assertEquals(1, started.getIntExtra("tid", 0));
        assertEquals(1, started.getIntExtra("itemid", 0));
        assertEquals("李老师", started.getStringExtra("tname"));
        assertEquals("简历修改", started.getStringExtra("type"));
    }

    @Test
    public void chatWithoutMembershipShowsTheMembershipTip() throws Exception {
        logIn(1, "张晓明");
        View row = open();
        // Logged in but without membership, the order button only shows a tip dialog and starts no
        // activity.
        row.findViewById(R.id.btn_teacher_order).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void memberWhoBuysTheTutorEditionChatsWithTheTutor() throws Exception {
        logIn(1, "张晓明");
        // Membership is granted until a far-off date for this device's client id, and
        // setPaid(true) makes the coming purchase succeed.
        TestBackend.grantMembership(AppContext.getClientId(RuntimeEnvironment.getApplication()), "2099-12-31");
        PayTask.setPaid(true);
        View row = open();
        row.findViewById(R.id.btn_teacher_order).performClick();
        // The first tap shows the offer dialog, and confirming it starts PayActivity tagged as
        // coming from teacherOrder.
        ShadowDialog.getLatestDialog().findViewById(R.id.haoping_dlg_certain).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("teacherOrder", pay.getStringExtra("from"));

        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        TextView tip = (TextView) payActivity.findViewById(R.id.txt_pay_tip);
        // The offer list loads asynchronously, so the test waits for the choose-a-plan tip before
        // clicking position 1, the second offer, then waits for the success tip.
        waitFor(() -> tip.getText().toString().equals("请选择会员套餐"));
        ListView offers = (ListView) payActivity.findViewById(R.id.list_vip_price);
        offers.performItemClick(null, 1, 1);
        waitFor(() -> tip.getText().toString().equals("支付成功"));

        // After the purchase the same button opens the chat.
        row.findViewById(R.id.btn_teacher_order).performClick();
        Intent[] chat = new Intent[1];
        // getNextStartedActivity pops the intent, so it is stored inside the poll; a second call
        // would return null. The one-element array lets the lambda write it.
        waitFor(() -> (chat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(1, chat[0].getIntExtra(TeacherProjectFragment.KEY_ITEM_ID, 0));
        assertEquals("简历修改", chat[0].getStringExtra(TeacherProjectFragment.KEY_CO_NAME));
        // The chat target is the tutor's chat id "2", not the tid 1 that opened the page, and the
        // chat manager's current user is uid 1 as a string.
        assertEquals("2", chat[0].getStringExtra(TeacherProjectFragment.KEY_TEACHER_ID));
        assertEquals("1", EMChatManager.getInstance().getCurrentUser());
    }
}
