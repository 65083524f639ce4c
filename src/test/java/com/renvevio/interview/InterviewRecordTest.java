/*
 * Drives the interview screens through Robolectric with the main looper paused, so idle(ms) moves
 * the clock exactly and the recorder's timings come out predictably. Each recording is made in one
 * of two ways: record() clicks through the questions of an InRecoderActivity, or InPreviewActivity
 * is built directly from hand-made intent extras. Question data is seeded with
 * CacheUtils.writeCache under the same key that the intent's "key" extra names. Saving writes to
 * InterviewStore, which later steps read back directly or see through the user centre's list.
 */
package com.renvevio.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.row;
import static com.renvevio.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.interview.customclass.ProgressView;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.OffInterviewRecoder;
import com.renvevio.tools.CacheUtils;
import com.renvevio.usercenter.UCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recording an interview (InRecoderActivity), its preview and save (InPreviewActivity), the score screen. */
@RunWith(RobolectricTestRunner.class)
public class InterviewRecordTest {

    /**
     * The application that every intent, cache write and InterviewStore lookup in a test uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span, so timed callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts, then for each question waits listen ms, checks the answer may begin, and answers for answer ms. */
    private Activity record(Intent intent, long... listenAnswer) {
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        Activity recorder = Robolectric.buildActivity(InRecoderActivity.class, intent).setup().get();
        Button next = (Button) recorder.findViewById(R.id.btn_recoder_next);
        // This first click starts the interview, so the loop below begins with the first question
        // playing and next disabled.
        next.performClick();
        // listenAnswer is read in pairs of listen and answer times, so its length must be even, or
        // the last pair's answer index runs past the end.
        for (int i = 0; i < listenAnswer.length; i += 2) {
            assertFalse(next.isEnabled());
            // The 150 ms slack covers the recorder's 100 ms polling of the player; for a 20000 ms
            // question the button is checked at 20150 ms.
            idle(listenAnswer[i] + 150);
            assertTrue(next.isEnabled());
            // Taking the slack back off the answer keeps each question's total at listen plus
            // answer, e.g. 20000 + 5500 = 25500 ms, so the answer mark lands near 5500.
            idle(listenAnswer[i + 1] - 150);
            next.performClick();
        }
        return recorder;
    }

    /** Recorded marks come from the recorder's clock, within its 100 ms polling of the question player. */
    private static void assertMarks(List<Integer> marks, int... expected) {
        // One mark per answer, each allowed to be off by at most 150 ms from the expected value.
        assertEquals(expected.length, marks.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(marks + "", Math.abs(marks.get(i) - expected[i]) <= 150);
        }
    }

    /** A voice interview: each question plays to its end mark, then the answer is recorded; the preview gets both. */
    @Test
    public void voiceInterviewIsRecordedPreviewedAndSaved() {
        // Seeds key "1" with the question video path, its end marks, and the interview name that
        // the saved record later carries.
        CacheUtils.writeCache(app, "1", new String[][] {{"/q.mp4"}, {"20000,45000"}, {"后端工程师模拟面试"}, {"1"}});
        // Gives "/q.mp4" a 45000 ms duration in ShadowMediaPlayer, so the recorder's player can
        // prepare and play the question to its marks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/q.mp4"), new ShadowMediaPlayer.MediaInfo(45000, 0));
        // Type 1 is the voice interview; timelist holds each question's end mark in the video,
        // here 20000 and 45000.
        Intent intent = new Intent(app, InRecoderActivity.class).putExtra("key", "1").putExtra("type", 1)
                .putExtra("path", "/q.mp4").putIntegerArrayListExtra("timelist", new ArrayList<Integer>(Arrays.asList(20000, 45000)));
        // The first question plays 0 to 20000 (listen 20000), the second 20000 to 45000 (listen
        // 25000); the answers last 5500 and 8000 ms.
        Activity recorder = record(intent, 20000, 5500, 25000, 8000);

        // The click after the last answer finishes the recorder and starts the preview.
        assertTrue(recorder.isFinishing());
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        assertEquals(InPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The marks count answer time only, summed: 5500, then 5500 + 8000 = 13500.
        assertMarks(preview.getIntegerArrayListExtra("timelist"), 5500, 13500);
        // The question marks are passed on to the preview unchanged as subtimelist.
        assertEquals(Arrays.asList(20000, 45000), preview.getIntegerArrayListExtra("subtimelist"));
        assertEquals("/q.mp4", preview.getStringExtra("subpath"));
        String path = preview.getStringExtra("path");
        // The answer video is written under the app's files directory.
        assertTrue(path.startsWith(app.getFilesDir().getPath()));

        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, preview).setup().get();
        // The total comes from the last mark, about 13500 ms, shown as 00:13.
        assertEquals("00:13", ((TextView) screen.findViewById(R.id.txt_pre_totalTime)).getText().toString());
        screen.findViewById(R.id.img_offin_save).performClick();

        // Only one interview is saved in this test, so it is the first listed.
        OffInterviewRecoder saved = InterviewStore.listInterviews(app).get(0);
        assertEquals(path, saved.getMainPath());
        // The stored marks are the list joined by commas with no brackets or spaces, e.g. [5500,
        // 13500] becomes "5500,13500".
        assertEquals(preview.getIntegerArrayListExtra("timelist").toString().replaceAll("[\\[\\] ]", ""), saved.getMainTimeList());
        assertEquals("20000,45000", saved.getSubTimeList());
        assertEquals("后端工程师模拟面试", saved.getRecodName());
        // Saving moves on to the score screen, whose action bar title is checked next.
        Intent score = shadowOf(screen).getNextStartedActivity();
        assertEquals(InScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("面试得分", Robolectric.buildActivity(InScoreActivity.class, score).setup().get().getActionBar().getTitle());
    }

    /** A text interview shows each question and records its answer; without a sub video, pausing the preview works. */
    @Test
    public void textInterviewShowsQuestionsAndPreviewPauses() {
        // Type 0 is the text interview: questions come as problemList, with no video path or
        // question marks.
        Intent intent = new Intent(app, InRecoderActivity.class).putExtra("key", "3").putExtra("type", 0)
                .putExtra("problemList", new String[] {"请做一下自我介绍。", "为什么选择我们？"});
        Activity recorder = Robolectric.buildActivity(InRecoderActivity.class, intent).setup().get();
        Button next = (Button) recorder.findViewById(R.id.btn_recoder_next);
        next.performClick();
        // Questions are shown numbered from 1.
        assertEquals("1. 请做一下自我介绍。", ((TextView) recorder.findViewById(R.id.txt_recoder_question)).getText().toString());
        // The text interview has no question to listen to, so the test answers for 4000 ms and
        // clicks at once.
        idle(4000);
        next.performClick();
        // On the last question the button changes to 完成.
        assertEquals("完成", next.getText().toString());
        idle(2000);
        next.performClick();

        Intent preview = shadowOf(recorder).getNextStartedActivity();
        // Marks sum the answer times, 4000 then 4000 + 2000 = 6000, and are asserted exactly here,
        // unlike the voice case.
        assertEquals(Arrays.asList(4000, 6000), preview.getIntegerArrayListExtra("timelist"));
        // Without a question video the preview gets no subpath.
        assertNull(preview.getStringExtra("subpath"));
        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, preview).setup().get();
        // Pausing hides pause and shows the play button.
        screen.findViewById(R.id.img_offin_pause).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_offin_play).getVisibility());
    }

    /** Playback started right after the bar is reset draws its first frame of progress from zero, not as a full bar. */
    @Test
    public void progressStartedRightAfterAResetBeginsEmpty() {
        // A preview opened directly, with answer marks 4000 and 6000.
        Intent intent = new Intent(app, InPreviewActivity.class).putExtra("path", "/a.mp4").putExtra("type", 0)
                .putExtra("key", "3").putIntegerArrayListExtra("timelist", new ArrayList<Integer>(Arrays.asList(4000, 6000)));
        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, intent).setup().get();
        ProgressView bar = (ProgressView) screen.findViewById(R.id.recorder_progress);
        // Resets the bar for a 6000 ms total, then starts it at once without letting any time
        // pass.
        bar.reset(screen, 6000);
        bar.setCurrentState(ProgressView.ProgressState.START);
        final float[] progressEnd = {0};
        // This canvas keeps the right edge of each rect drawn in #F04848, the colour taken as the
        // progress fill, and draws nothing.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getMeasuredWidth(), 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == Color.parseColor("#F04848")) {
                    progressEnd[0] = right;
                }
            }
        });
        // Right after the reset almost no time has passed, so the fill must end before half the
        // bar's width.
        assertTrue(progressEnd[0] + " of " + bar.getMeasuredWidth(), progressEnd[0] < bar.getMeasuredWidth() / 2);
    }

    /** A saved preview is listed in the user centre's 面试记录 tab; a tap replays it as a stored record. */
    @Test
    public void savedInterviewIsListedInTheUserCentreAndReplays() throws Exception {
        // Key "2" has one question ending at 20000 ms and the name the centre's list shows.
        CacheUtils.writeCache(app, "2", new String[][] {{"/q.mp4"}, {"20000"}, {"产品经理模拟面试"}, {"2"}});
        // Type 2 with a question video and its marks; the single answer mark of 65000 ms is the
        // recording's length.
        Intent intent = new Intent(app, InPreviewActivity.class).putExtra("path", "/a.mp4").putExtra("type", 2).putExtra("key", "2")
                .putExtra("subpath", "/q.mp4").putIntegerArrayListExtra("timelist", new ArrayList<Integer>(Arrays.asList(65000)))
                .putIntegerArrayListExtra("subtimelist", new ArrayList<Integer>(Arrays.asList(20000)));
        // Saved before any user logs in.
        Robolectric.buildActivity(InPreviewActivity.class, intent).setup().get().findViewById(R.id.img_offin_save).performClick();

        // The user centre needs a logged-in user, so a fresh account is registered and logged in
        // on the test backend.
        logInNewUser("面试者");
        Activity centre = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        // The interview list is built later than the activity itself, so the test idles the looper
        // until it exists.
        waitFor(() -> centre.findViewById(R.id.list_off_interview) != null);
        ListView list = (ListView) centre.findViewById(R.id.list_off_interview);
        View record = row(list, 0);
        assertEquals("产品经理模拟面试", ((TextView) record.findViewById(R.id.txt_offinterview_position_name)).getText().toString());
        // 65000 ms shows as 01:05.
        assertEquals("01:05", ((TextView) record.findViewById(R.id.txt_offinterview_down_totalsize)).getText().toString());
        // Item positions count the list's header view, so the first data row is clicked as
        // position 1.
        list.performItemClick(record, 1, 0);
        Intent replay = shadowOf(centre).getNextStartedActivity();
        assertEquals(InPreviewActivity.class.getName(), replay.getComponent().getClassName());
        // The replay keeps the record's type and question marks.
        assertEquals(2, replay.getIntExtra("type", 0));
        assertEquals(Arrays.asList(20000), replay.getIntegerArrayListExtra("subtimelist"));
        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, replay).setup().get();
        // A replayed stored record cannot be saved again, so save is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.img_offin_save).getVisibility());
        assertEquals("01:05", ((TextView) screen.findViewById(R.id.txt_pre_totalTime)).getText().toString());
    }

    /** A long press on one of two saved records, confirmed, deletes that record alone. */
    @Test
    public void deletingOneSavedInterviewKeepsTheOther() throws Exception {
        // Two records are saved with keys "2" and "3" and paths /a2.mp4 and /a3.mp4.
        for (String key : new String[] {"2", "3"}) {
            CacheUtils.writeCache(app, key, new String[][] {{"/q.mp4"}, {"20000"}, {"面试" + key}, {key}});
            Intent intent = new Intent(app, InPreviewActivity.class).putExtra("path", "/a" + key + ".mp4").putExtra("type", 0)
                    .putExtra("key", key).putIntegerArrayListExtra("timelist", new ArrayList<Integer>(Arrays.asList(3000)));
            Robolectric.buildActivity(InPreviewActivity.class, intent).setup().get().findViewById(R.id.img_offin_save).performClick();
        }
        logInNewUser("面试者");
        Activity centre = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        waitFor(() -> centre.findViewById(R.id.list_off_interview) != null);
        ListView list = (ListView) centre.findViewById(R.id.list_off_interview);
        // The long-click listener is called directly on the first data row, which is the record
        // saved second, /a3.mp4.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
        // Confirming the dialog deletes the record.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_account_bind_confirm).performClick();
        // Runs whatever the deletion posted to the main looper before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, InterviewStore.listInterviews(app).size());
        assertEquals("/a2.mp4", InterviewStore.listInterviews(app).get(0).getMainPath());
    }

    /** A preview of a recording with no answer marks opens and shows a total time of 00:00. */
    @Test
    public void previewWithoutAnswerMarksShowsZeroTotalTime() {
        // An empty answer mark list leaves no last mark to take the total from.
        Intent intent = new Intent(app, InPreviewActivity.class).putExtra("path", "/a.mp4").putExtra("type", 0)
                .putExtra("key", "3").putIntegerArrayListExtra("timelist", new ArrayList<Integer>());
        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, intent).setup().get();
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.txt_pre_totalTime)).getText().toString());
    }

    /** Cancelling a preview asks first; confirming deletes the recording, and nothing is saved. */
    @Test
    public void cancellingThePreviewDeletesTheRecordingAfterConfirming() throws Exception {
        // A real file, so its deletion can be checked.
        File video = new File(app.getFilesDir(), "answer.mp4");
        assertTrue(video.createNewFile());
        Intent intent = new Intent(app, InPreviewActivity.class).putExtra("path", video.getPath()).putExtra("type", 0)
                .putExtra("key", "3").putIntegerArrayListExtra("timelist", new ArrayList<Integer>(Arrays.asList(3000)));
        Activity screen = Robolectric.buildActivity(InPreviewActivity.class, intent).setup().get();
        screen.findViewById(R.id.img_offin_cancle).performClick();
        // Cancelling the dialog leaves the screen open and the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_account_bind_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(video.exists());

        // Back asks the same question as the cancel button.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_account_bind_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(video.exists());
        // Nothing reaches the store when the preview is dropped.
        assertTrue(InterviewStore.listInterviews(app).isEmpty());
    }
}
