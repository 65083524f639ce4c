/*
 * Opens ArticleDetailActivity with only an "riid" extra while TestBackend runs, and checks the
 * fields it loads. open waits for loading_container to turn GONE, which marks the end of loading,
 * before any assertion reads a view. One test reads the title, the info line and the HTML handed
 * to the WebView. The other logs a user in first, favourites the article, looks for the matching
 * row in the backend's favourites table, then follows the comment link.
 */
package com.renvevio.knowledge;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading an article: loaded by its id alone, favourited after login, its comments opened. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before every test, so the activity's requests always get an answer.
        TestBackend.start();
    }

    private ArticleDetailActivity open(int riid) throws Exception {
        Intent intent = new Intent(context, ArticleDetailActivity.class).putExtra("riid", riid);
        final ArticleDetailActivity activity =
                Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // The views are filled only after loading, so assertions wait until the loading container
        // is GONE.
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(ArticleDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheArticleSentOnlyByItsId() throws Exception {
        ArticleDetailActivity activity = open(3);
        assertEquals("群面的三个角色", text(activity, R.id.txt_article_title));
        // The info line carries both the date and the author.
        assertTrue(text(activity, R.id.txt_article_info).contains("2015-11-05"));
        assertTrue(text(activity, R.id.txt_article_info).contains("李老师"));
        WebView body = (WebView) activity.findViewById(R.id.webview_article_detail);
        // The body goes in through loadDataWithBaseURL, so the shadow's last such call holds the
        // HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("组织者、记录者、总结者"));
    }

    @Test
    public void loggedInReaderFavouritesItAndOpensItsComments() throws Exception {
        // The login comes before open so the favourite label starts as 收藏; uid is kept to find the
        // stored row.
        final int uid = logInNewUser("读者").getUid();
        ArticleDetailActivity activity = open(2);
        assertEquals("收藏", text(activity, R.id.txt_article_favorite));

        activity.findViewById(R.id.txt_article_favorite).performClick();
        assertEquals("已收藏", text(activity, R.id.txt_article_favorite));
        // The favourite is written asynchronously, so the test polls. The JSON fragment must match
        // the table's field order exactly; faDetailId equals the riid 2.
        waitFor(() -> TestBackend.table("favourites")
                .contains("\"faType\":2,\"uid\":" + uid + ",\"faDetailId\":2"));

        activity.findViewById(R.id.txt_article_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertNotNull(comments);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("riid", 0));
        // The title comes from the loaded article, since the intent carried only the id.
        assertEquals("如何写项目经历", comments.getStringExtra("title"));
    }
}
