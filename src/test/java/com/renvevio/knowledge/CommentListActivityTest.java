/*
 * Each test logs in a newly registered user and opens CommentListActivity on an article named by
 * its "riid" extra. Worker threads are waited for with waitFor, which idles the main looper until
 * list rows or a toast show up. Posts are checked as JSON text in the test backend's
 * "articleComments" table, matched on this test's uid. setUp opens article 1 and waits for its
 * first page, so each test starts on a loaded list.
 */
package com.renvevio.knowledge;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.rows;
import static com.renvevio.TestSupport.waitFor;
import static com.renvevio.TestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.usercenter.CreditsSoapClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An article's comments: read, reply to one (which posts it) with credits, then comment anew; short text refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int uid;
    private CommentListActivity activity;
    private ListView list;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        // A new account per test gives a uid no other test has used, so the table checks find only
        // this test's posts.
        uid = logInNewUser("读者").getUid();
        Intent intent = new Intent(context, CommentListActivity.class).putExtra("riid", 1).putExtra("title", "简历的五个常见错误");
        activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list_discuss_kno);
        input = (EditText) activity.findViewById(R.id.edit_your_idea_kno);
        waitFor(() -> rows(list) > 0);
    }

    @Test
    public void replyIsPostedUnderTheCommentAndEarnsCredits() throws Exception {
        final int credits = new CreditsSoapClient(context).getUserCredits(uid);
        // Article 1 has a single comment.
        assertEquals(1, rows(list));
        // Position 1 is the first comment after the header; tapping it starts a reply and fills
        // the box with a prefix naming the comment's author.
        list.performItemClick(null, 1, 1);
        assertEquals("回复 @李老师 :", input.getText().toString());

        // Appending keeps the reply prefix in front of the typed text.
        input.append("同意，受教了");
        activity.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        waitFor(() -> rows(list) == 2);
        // The box is cleared after a send.
        assertEquals("", input.getText().toString());
        // The stored reply carries the article id as pdid, the replied comment as paparentId 1,
        // and the full text with its prefix.
        assertTrue(TestBackend.table("articleComments")
                .contains("\"pdid\":1,\"uid\":" + uid + ",\"paparentId\":1,\"painfo\":\"回复 @李老师 :同意，受教了\""));
        // Credits are granted in the background, so the test waits for the balance to grow by 2.
        waitFor(() -> new CreditsSoapClient(context).getUserCredits(uid) == credits + 2);
    }

    /** On an article without comments: a comment, a reply to it, then a new comment with an avatar. */
    @Test
    public void aCommentAfterAReplyIsANewOneAndShowsTheAvatarInARecycledRow() throws Exception {
        // Article 12 has no comments and is opened without a title extra.
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(context, CommentListActivity.class).putExtra("riid", 12)).setup().get();
        ListView comments = (ListView) screen.findViewById(R.id.list_discuss_kno);
        EditText box = (EditText) screen.findViewById(R.id.edit_your_idea_kno);
        // An empty article shows the no-comments placeholder once loading ends.
        waitFor(() -> screen.findViewById(R.id.linl_nodiscuss_kno).getVisibility() == View.VISIBLE);
        box.setText("第一条评论");
        screen.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        waitFor(() -> rows(comments) == 1);
        // Starts a reply to the first comment, so the next text is sent as a reply.
        comments.performItemClick(null, 1, 1);
        box.append("补充一下");
        screen.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        waitFor(() -> rows(comments) == 2);
        // Stores an avatar in the activity's own userPrefs, so the third post is sent with it.
        screen.userPrefs.edit().putString("uface", "face1.png").commit();
        box.setText("我也来说两句");
        screen.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        waitFor(() -> rows(comments) == 3);
        // paparentId 0 shows the post after a reply became a new comment, not a second reply.
        assertTrue(TestBackend.table("articleComments")
                .contains("\"pdid\":12,\"uid\":" + uid + ",\"paparentId\":0,\"painfo\":\"我也来说两句\""));

        ListAdapter adapter = comments.getAdapter();
        // Position 1 is built without a convertView; this comment was sent before the avatar was
        // set, so its avatar is hidden.
        View row = adapter.getView(1, null, comments); // sent without an avatar
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_discuss_uface_kno).getVisibility());
        // The same row is reused for position 3, so the adapter must set the avatar's visibility
        // again for a recycled row.
        row = adapter.getView(3, row, comments);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_discuss_uface_kno).getVisibility());
    }

    /** The first page failed to load; a comment sent once the server answers is listed. */
    @Test
    public void aCommentSentAfterTheCommentsFailedToLoadIsListed() throws Exception {
        // The activity is opened and its load fails while the service root points at a closed
        // port; the root is restored before the send below.
        CommentListActivity offline = withServerDown(() -> {
            CommentListActivity opened = Robolectric.buildActivity(CommentListActivity.class,
                    new Intent(context, CommentListActivity.class).putExtra("riid", 13)).setup().get();
            waitFor(() -> "加载信息讨论失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            return opened;
        });
        ListView offlineList = (ListView) offline.findViewById(R.id.list_discuss_kno);
        ((EditText) offline.findViewById(R.id.edit_your_idea_kno)).setText("第一次来，学习了");
        offline.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        // The comment is listed even though the first page never loaded.
        waitFor(() -> rows(offlineList) == 1);
    }

    @Test
    public void tooShortCommentIsRefused() throws Exception {
        // One character plus a space is refused.
        input.setText("好 ");
        activity.findViewById(R.id.btn_send_your_idea_click_kno).performClick();
        assertEquals("童鞋，多写点你的想法嘛", ShadowToast.getTextOfLatestToast());
        // The refused text never reaches the backend under this uid.
        assertFalse(TestBackend.table("articleComments").contains("\"uid\":" + uid + ","));
    }
}
