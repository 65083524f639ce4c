/*
 * Covers talk reminders under Robolectric. A reminder is set from ReDetailsActivity's remind
 * dialog and scheduled with AlarmManager; AlarmActivity shows it when the alarm fires.
 * RemindReceiver re-arms alarms on boot, and InterviewStore saves, looks up and deletes reminders.
 * setUp starts TestBackend and caches the application context and its AlarmManager. The manager's
 * shadow records scheduled alarms, so tests can read each trigger time and the PendingIntent it
 * carries. Store-only tests seed reminders through the remind helper instead of the UI.
 */
package com.renvevio.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvevio.backend.TestBackend;
import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RcruitmentRemind;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Talk reminders: set from the detail screen, the alarm screen, re-arming on boot, and the store. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    /**
     * Application context shared by the store calls and the system service lookups; set in setUp
     * before every test.
     */
    private Context app;
    /**
     * Only its Robolectric shadow is inspected; no alarm goes off in real time.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void reminderIsSetAnHourBeforeTheTalkAndTheAlarmShowsIt() throws Exception {
        // openTalk2 is a ReDetailsActivityTest helper; the assertions below expect this talk to
        // have rid 2 and the date 2030-10-20. The dialog already shows 18:00 before any picking.
        ReDetailsActivity detail = ReDetailsActivityTest.openTalk2();
        Dialog dialog = openRemindDialog(detail);
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.now_selete_time)).getText().toString()
                .equals("18:00"));
        dialog.findViewById(R.id.txtbtn_set_remind).performClick();

        // Only the start of the toast is compared, so the rest of its text is free to vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距提醒还有"));
        RcruitmentRemind remind = InterviewStore.getTodayRemind(app, 2);
        assertEquals("2030-10-20", remind.getUserdate());
        assertEquals("18:00", remind.getUsertime());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // SimpleDateFormat parses in the JVM's default time zone, so this value matches only if
        // the scheduled trigger is built in that same zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-10-20 18:00").getTime(), alarm.triggerAtTime);
        // The alarm's PendingIntent carries the talk id as the rid extra. This same Intent is
        // replayed into AlarmActivity below to play the alarm's delivery.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(2, fired.getIntExtra("rid", 0));

        // AlarmActivity shows a dialog on start, which is fetched as the latest dialog Robolectric
        // recorded.
        Robolectric.buildActivity(AlarmActivity.class, fired).setup();
        Dialog alarmDialog = ShadowDialog.getLatestDialog();
        assertEquals("海川银行管培生宣讲会宣讲会",
                ((android.widget.TextView) alarmDialog.findViewById(R.id.tx_recompany_alarmclock)).getText().toString());
        // Pressing btn_reknown_alarmclock must delete the stored reminder, so the lookup for rid 2
        // then returns null.
        alarmDialog.findViewById(R.id.btn_reknown_alarmclock).performClick();
        assertNull(InterviewStore.getTodayRemind(app, 2));
    }

    @Test
    public void pastTalkGetsNoReminder() throws Exception {
        ReDetailsActivity detail = ReDetailsActivityTest.open(1, "星辰科技2016校园招聘宣讲会", "北京大学", "百周年纪念讲堂",
                "2015-10-15", "14:00-16:00");
        // The talk date 2015-10-15 is past. Pressing set must therefore toast a refusal, schedule
        // no alarm and store nothing.
        openRemindDialog(detail).findViewById(R.id.txtbtn_set_remind).performClick();

        assertEquals("您设置的时间已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(InterviewStore.listRecentRemind(app).isEmpty());
    }

    @Test
    public void storeFindsAndDeletesByTalkAndBootReArmsUpcomingOnes() {
        // Three reminders are saved: rid 2 and 3 in the future, rid 1 in the past. getTodayRemind
        // returns null both for the past rid 1 and for rid 4, which was never saved.
        InterviewStore.saveRemind(app, remind(2, "2030-10-20", "18:00"));
        InterviewStore.saveRemind(app, remind(3, "2030-10-22", "09:00"));
        InterviewStore.saveRemind(app, remind(1, "2015-10-15", "13:00"));

        assertEquals(3, InterviewStore.getTodayRemind(app, 3).getRid());
        assertNull(InterviewStore.getTodayRemind(app, 1));
        assertNull(InterviewStore.getTodayRemind(app, 4));
        // After rid 2 is deleted, listRecentRemind holds one entry. It lists only upcoming
        // reminders: rid 3, not the past rid 1.
        InterviewStore.deleteRemind(app, 2);
        assertNull(InterviewStore.getTodayRemind(app, 2));
        assertEquals(1, InterviewStore.listRecentRemind(app).size());

        // BOOT_COMPLETED is delivered straight to RemindReceiver. Exactly one new alarm, carrying
        // rid 3, shows that deleted and past reminders are not re-armed.
        new RemindReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(3, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()
                .getIntExtra("rid", 0));
    }

    /** Two alarms go off and the user taps 稍后 on each: the first notification still opens its own talk. */
    @Test
    public void eachLaterNotificationOpensItsOwnTalk() {
        InterviewStore.saveRemind(app, remind(2, "2030-10-20", "18:00"));
        InterviewStore.saveRemind(app, remind(3, "2030-10-22", "09:00"));
        // Each pass opens AlarmActivity for one reminder and presses btn_relater_alarmclock on its
        // dialog. The second pass must not change where the first notification leads.
        for (int rid : new int[] {2, 3}) {
            Robolectric.buildActivity(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtra("rid", rid)).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_relater_alarmclock).performClick();
        }
        // The notification is fetched under id 2, the first reminder's rid. Even after rid 3's
        // notification is posted, its content intent must still carry rid 2 and the name talk 2.
        Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(2, opens.getIntExtra("rid", 0));
        assertEquals("talk 2", opens.getStringExtra("name"));
    }

    /** A talk listed without date and time: the user picks both in the reminder dialog and sees them there. */
    @Test
    public void dateAndTimeCanBePickedForATalkWithoutThem() throws Exception {
        // Empty date and time strings give a talk the user must schedule by hand through the two
        // pickers.
        ReDetailsActivity detail = ReDetailsActivityTest.open(5, "某公司宣讲会", "北京大学", "讲堂", "", "");
        Dialog dialog = openRemindDialog(detail);
        TextView date = (TextView) dialog.findViewById(R.id.now_selete_date);
        TextView time = (TextView) dialog.findViewById(R.id.now_selete_time);

        date.performClick();
        // Idling the main looper lets the picker DialogFragment's transaction commit, so it can be
        // found by the df tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("df")).getDialog();
        ((DatePicker) picker.findViewById(R.id.remind_date_picker)).updateDate(2030, 9, 19);
        picker.findViewById(R.id.remind_date_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // startsWith leaves room for text after the date.
        assertTrue(date.getText().toString().startsWith("2030-10-19"));

        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The df tag now names the time picker's fragment. Its confirm button shares the
        // remind_date_set id with the date picker's.
        picker = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("df")).getDialog();
        ((TimePicker) picker.findViewById(R.id.remind_time_picker)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.remind_time_picker)).setCurrentMinute(30);
        picker.findViewById(R.id.remind_date_set).performClick();
        // Hour 9 and minute 30 must come back zero-padded as 09:30.
        assertEquals("09:30", time.getText().toString());
    }

    /**
     * Taps the clock row on the detail screen, idles the main looper so the fragment transaction
     * commits, then returns the dialog of the fragment tagged remind.
     */
    private static Dialog openRemindDialog(ReDetailsActivity detail) {
        detail.findViewById(R.id.rl_recruitment_detail_clock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Dialog_Remind_Fragment) detail.getFragmentManager().findFragmentByTag("remind")).getDialog();
    }

    /**
     * Builds a reminder whose talk date and user date are equal and whose name is talk plus the
     * rid. For example, rid 2 gives talk 2, which eachLaterNotificationOpensItsOwnTalk reads back
     * from the notification.
     */
    private static RcruitmentRemind remind(int rid, String date, String userTime) {
        RcruitmentRemind r = new RcruitmentRemind();
        r.setRid(rid);
        r.setCoName("talk " + rid);
        r.setDate(date);
        r.setUserdate(date);
        r.setUsertime(userTime);
        return r;
    }
}
