/*
 * Checks the notice list of seed user 3 and the shared-preference flags it writes. The
 * unread-notice flag hasReadMsg is 1 while a notice is unread and drops to 0 once the list reloads
 * after the notice is opened. ChatUnreadmsg is overwritten with the chat unread count. Notice rows
 * open different screens depending on the notice's type. A guest is turned away with a toast, and
 * a user without notices sees the empty tip. Helpers find a notice's row by its noid and slice
 * notice 4's record out of the backend's notices table.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logIn;
import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.NoticeMessage;
import com.renvevio.tools.SharedPrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The notice list of seed user 3: unread flag for MainActivity, a notice opened and marked read. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageListActivityTest {

    /**
     * The application context, used for the SharedPrefsManager reads and writes that the activity
     * also performs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // TestBackend.start runs before every test, because the activity talks to the backend from
        // its first resume.
        TestBackend.start();
    }

    @Test
    public void unreadNoticeFlagsTheIconOpensByTypeAndIsMarkedRead() throws Exception {
        // Seed user 3 owns notice 4, a system notice, and notice 5, which opens the talk list.
        logIn(3);
        SharedPrefsManager prefs = SharedPrefsManager.getInstance();
        ActivityController<MyMessageListActivity> controller = Robolectric.buildActivity(MyMessageListActivity.class).setup();
        final MyMessageListActivity activity = controller.get();
        // The unread flag and the list rows arrive separately, so both are polled together.
        // position returns -1 until notice 4 is in the adapter.
        waitFor(() -> prefs.getInt2(app, "hasReadMsg") == 1 && position(activity, 4) >= 0);

        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        View row = list.getAdapter().getView(position(activity, 4), null, list);
        assertEquals("系统维护通知", ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals("系统消息", ((TextView) row.findViewById(R.id.tv_msg_type)).getText().toString());
        // An unread notice's row background is the message_red colour.
        assertEquals(activity.getResources().getColor(R.color.message_red),
                ((ColorDrawable) row.findViewById(R.id.ll_msg_item).getBackground()).getColor());

        row.performClick();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMessageOtherActivity.class.getName(), other.getComponent().getClassName());
        // The started intent is used to build the screen, so its extras decide the text shown.
        Activity shown = Robolectric.buildActivity(MyMessageOtherActivity.class, other).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.txt_message_other)).getText().toString().contains("系统维护"));
        // Opening the notice must write noifread 1 into notice 4's backend record.
        waitFor(() -> notice4().contains("\"noifread\":1"));

        // pause and then resume makes the list reload. With nothing unread left, the activity then
        // stores 0 under hasReadMsg.
        controller.pause().resume();
        waitFor(() -> prefs.getInt2(app, "hasReadMsg") == 0);
        // Notice 5's type routes to MyRecruitmentListActivity instead of the generic message
        // screen.
        View talkRow = list.getAdapter().getView(position(activity, 5), null, list);
        talkRow.performClick();
        assertEquals(MyRecruitmentListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatBadgeSavesTheUnreadChatCountUnderTheKeyMainActivityReads() throws Exception {
        logIn(3);
        // The count is preset to 5 so the test can see the activity overwrite it with 0.
        SharedPrefsManager.getInstance().saveInt(app, "ChatUnreadmsg", 5);
        // A one-element array gives the callback a flag it can set while the lambda below still
        // captures an effectively final variable.
        final boolean[] chat = new boolean[1];
        // onError does nothing, so a failed chat login leaves the flag false and waitFor never
        // sees it set.
        EMChatManager.getInstance().login("3", "", new com.easemob.EMCallBack() {
            public void onSuccess() {
                chat[0] = true;
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> chat[0]);

        MyMessageListActivity activity = Robolectric.buildActivity(MyMessageListActivity.class).setup().get();
        assertEquals(0, SharedPrefsManager.getInstance().getInt2(app, "ChatUnreadmsg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_forward).getVisibility());
    }

    @Test
    public void guestIsToldToLogInAndUserWithoutNoticesSeesTheTip() throws Exception {
        // user_sp set to 0 stands for no logged-in user.
        app.getSharedPreferences("UserInfo", 0).edit().putInt("user_sp", 0).commit();
        assertTrue(Robolectric.buildActivity(MyMessageListActivity.class).create().get().isFinishing()); // Android skips onResume after finish in onCreate
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // After the guest case, a fresh user with no notices must get the empty tip instead.
        logInNewUser("无消息");
        final Activity activity = Robolectric.buildActivity(MyMessageListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
        assertEquals("暂时还没有消息哦", ((TextView) activity.findViewById(R.id.txt_main_tip)).getText().toString());
    }

    /**
     * Spaces are removed, then the text is cut from notice 4's id up to the first closing brace.
     * For example, {"noid":4,"noifread":1} gives "noid":4,"noifread":1. If notice 4 is absent,
     * indexOf returns -1 and substring throws.
     */
    private static String notice4() {
        String notices = TestBackend.table("notices").replace(" ", "");
        String from = notices.substring(notices.indexOf("\"noid\":4,"));
        return from.substring(0, from.indexOf('}'));
    }

    /**
     * Only NoticeMessage rows are matched, and -1 means not listed. That lets waitFor poll on it
     * before the list has loaded.
     */
    private static int position(Activity activity, int noid) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.msg_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NoticeMessage && ((NoticeMessage) item).getNoid() == noid) {
                return i;
            }
        }
        return -1;
    }
}
