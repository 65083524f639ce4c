/*
 * Robolectric tests of InOFFListFragment, hosted in a bare FragmentActivity against the test
 * backend. setUp waits until row 2's download button exists, showing that the list has been
 * fetched and bound; rows are then found by the tags "btn_download" and "btn_imitate" plus their
 * index. Each test follows one path of the download button: the membership tip for non-members,
 * the login dialog for members not logged in, and a download followed by starting the recorder.
 * Results are read from CacheUtils under key "1" and from the intents the host was asked to start.
 */
package com.renvevio.interview;

import static com.renvevio.TestSupport.becomeMember;
import static com.renvevio.TestSupport.logIn;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevio.alipay.PayActivity;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.CacheUtils;
import com.renvevio.usercenter.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The AI面试官 tab: the list from the stand-in, the download button's checks, download and start. */
@RunWith(RobolectricTestRunner.class)
public class InOFFListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity host;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InOFFListFragment fragment = new InOFFListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now so fragment.getView() below is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        root = fragment.getView();
        // The tests use rows 0 to 2; waiting for row 2's button means the fetch has finished and
        // the list is bound.
        waitFor(() -> root.findViewWithTag("btn_download2") != null);
    }

    private String text(int row, int id) {
        View button = root.findViewWithTag("btn_download" + row);
        // Reaches a view beside the row's button through the button's parent, so no list position
        // is needed.
        return ((TextView) ((View) button.getParent()).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheStandInsInterviews() {
        assertEquals("后端工程师模拟面试", text(0, R.id.txt_offinterview_position_name));
        assertEquals("语音版", text(0, R.id.txt_intervier_list_problem_type));
        assertEquals("80人使用", text(0, R.id.txt_offinterview_viewcount));
        assertEquals("视频版", text(1, R.id.txt_intervier_list_problem_type));
        assertEquals("文字版", text(2, R.id.txt_intervier_list_problem_type));
        // The loading view must be hidden once the list is shown.
        assertEquals(View.GONE, root.findViewById(R.id.loading_container).getVisibility());
    }

    /** Non-members get the membership tip, which leads to payment; nothing downloads. */
    @Test
    public void nonMemberGetsTheMembershipTip() {
        root.findViewWithTag("btn_download0").performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("暂无使用资格", ((TextView) tip.findViewById(R.id.haoping_title)).getText().toString());
        tip.findViewById(R.id.haoping_dlg_certain).performClick();
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("offLineInterView", pay.getStringExtra("from"));
        // No cache entry means the click did not start a download.
        assertNull(CacheUtils.readCache(app, "1"));
    }

    /**
     * A member who is not logged in gets the login dialog; once logged in there, the download button
     * downloads the voice interview's question media from the stand-in, and 模拟 starts it.
     */
    @Test
    public void memberLogsInDownloadsAnInterviewAndStartsIt() throws Exception {
        becomeMember();
        root.findViewWithTag("btn_download0").performClick();
        // Runs the click's posted work so the dialog fragment gets added.
        shadowOf(Looper.getMainLooper()).idle();
        // The login dialog lives in the fragment's child manager under tag "df", not in the host's
        // manager.
        FragmentManager dialogs = host.getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager();
        DialogFragment loginDialog = (DialogFragment) dialogs.findFragmentByTag("df");
        ((AlertDialog) loginDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the started intent, so the test builds LoginActivity from it
        // and drives the login itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        // The 完成 menu item submits the login; the test then waits for the activity to finish.
        shadowOf(login).clickMenuItem(R.id.txt_common);
        waitFor(login::isFinishing);
        // Logging in alone downloads nothing; a second click on the button is needed.
        assertNull(CacheUtils.readCache(app, "1"));

        root.findViewWithTag("btn_download0").performClick();
        // The imitate button becomes visible once the download has finished.
        waitFor(() -> root.findViewWithTag("btn_imitate0").getVisibility() == View.VISIBLE);
        String[][] cache = CacheUtils.readCache(app, "1");
        // The cache holds the media file path in [0][0] and the comma-joined time marks in [1][0].
        assertEquals("20000,45000", cache[1][0]);
        // 8 × 45000 = 360000, plus 44, gives 360044 bytes: 8 bytes per millisecond up to the last
        // time mark.
        assertEquals(44 + 8 * 45000, new File(cache[0][0]).length()); // 45 s of the stand-in's 8 kHz question audio

        root.findViewWithTag("btn_imitate0").performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(InRecoderActivity.class.getName(), start.getComponent().getClassName());
        // The recorder must get the cached file and the same marks, so cache and intent agree.
        assertEquals(cache[0][0], start.getStringExtra("path"));
        assertEquals(Arrays.asList(20000, 45000), start.getIntegerArrayListExtra("timelist"));
        // Type 1 for this voice interview; the default -1 makes a missing extra fail.
        assertEquals(1, start.getIntExtra("type", -1));
    }

    /** A text interview needs no media: its questions go to the cache and on to the recorder. */
    @Test
    public void textInterviewKeepsItsQuestions() throws Exception {
        becomeMember();
        // logIn writes the prefs directly, skipping the login dialog path the previous test
        // covers.
        logIn(1);
        root.findViewWithTag("btn_download2").performClick();
        waitFor(() -> root.findViewWithTag("btn_imitate2").getVisibility() == View.VISIBLE);
        root.findViewWithTag("btn_imitate2").performClick();
        // A text interview passes its questions as a string array instead of a media path.
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(Arrays.asList("请做一下自我介绍。", "说说你最喜欢的一款产品，以及它可以改进的地方。"),
                Arrays.asList(start.getStringArrayExtra("problemList")));
    }
}
