/*
 * Runs the favourites flow end to end under Robolectric against TestBackend. Each test first logs
 * in a fresh user through logInNewUser, then saves talks or an article by tapping favourite on
 * their detail activities. It polls the backend's favourites table until the matching record
 * appears, and only then builds the list activity. Each list test then waits for loading_container
 * to hide or nodata_container to show, and checks the rows, the tips and the intent a tap starts.
 * withServerDown wraps the case where the fetch fails.
 */
package com.renvevio.usercenter;

import static com.renvevio.TestSupport.logInNewUser;
import static com.renvevio.TestSupport.waitFor;
import static com.renvevio.TestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.knowledge.ArticleDetailActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.model.Userinfo;
import com.renvevio.recruitment.ReDetailsActivity;
import com.renvevio.tools.ConnectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourite talks and articles, saved on their detail screens, listed on the user's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MyFavouriteListsTest {

    @Test
    public void talksSavedOnTheirDetailAreListedAsEndedAndComingAndOpen() throws Exception {
        final Userinfo user = logInNewUser("宣讲会迷");
        saveTalkOnItsDetail(user.getUid(), 1); // held in 2015
        saveTalkOnItsDetail(user.getUid(), 2); // still to come

        final Activity activity = Robolectric.buildActivity(MyRecruitmentListActivity.class).setup().get();
        // The list fills asynchronously, so the adapter counts are checked only once the loading
        // container is gone.
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        ListView ended = (ListView) activity.findViewById(R.id.recruit_end_list);
        ListView coming = (ListView) activity.findViewById(R.id.recruit_notend_list);
        // Talk 1 lands in the ended list and talk 2 in the coming one, one row each.
        assertEquals(1, ended.getAdapter().getCount());
        assertEquals(1, coming.getAdapter().getCount());
        View row = coming.getAdapter().getView(0, null, coming);
        assertEquals("海川银行管培生宣讲会", ((TextView) row.findViewById(R.id.txt_recruitment_title)).getText());

        // Position 0 with id 0 goes through the list's item click listener, which passes on the
        // talk's rid and its school.
        coming.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("rid", 0));
        assertEquals("复旦大学", detail.getStringExtra("school"));

        // Tapping ll_click collapses the ended section, which hides its list.
        activity.findViewById(R.id.ll_click).performClick();
        assertEquals(View.GONE, ended.getVisibility());
    }

    @Test
    public void noSavedTalksShowTheEmptyTip() throws Exception {
        logInNewUser("新人");
        final Activity activity = Robolectric.buildActivity(MyRecruitmentListActivity.class).setup().get();
        // With nothing saved, the no-data container shows the empty tip. The retry button stays
        // hidden because nothing failed.
        waitFor(() -> activity.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
        assertEquals("感兴趣的宣讲会，可不要错过了", ((TextView) activity.findViewById(R.id.txt_main_tip)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_try_again).getVisibility());
    }

    @Test
    public void savedTalksThatCannotBeFetchedShowTheErrorWithRetry() throws Exception {
        logInNewUser("断网");
        withServerDown(() -> {
            final Activity activity = Robolectric.buildActivity(MyRecruitmentListActivity.class).setup().get();
            // The same container shows when the fetch fails, but with the network tip and a
            // visible retry button, which tells failure apart from an empty list.
            waitFor(() -> activity.findViewById(R.id.nodata_container).getVisibility() == View.VISIBLE);
            assertEquals("网速不大给力，好东西总要郑重点出场", ((TextView) activity.findViewById(R.id.txt_main_tip)).getText());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_try_again).getVisibility());
            return null;
        });
    }

    @Test
    public void favouriteArticlesAreListedAndOpenTheirDetail() throws Exception {
        final Userinfo user = logInNewUser("读者");
        Intent article = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("riid", 3);
        final Activity reading = Robolectric.buildActivity(ArticleDetailActivity.class, article).setup().get();
        final TextView favourite = (TextView) reading.findViewById(R.id.txt_article_favorite);
        // The favourite is tapped only once the article's title is shown, that is after its detail
        // has loaded.
        waitFor(() -> ((TextView) reading.findViewById(R.id.txt_article_title)).getText().length() > 0);
        favourite.performClick();
        // The table comes back as JSON text. Spaces are stripped so the match does not depend on
        // formatting. faType 2 marks an article here, against 0 for talks, and the trailing comma
        // keeps faDetailId 3 from matching 30.
        waitFor(() -> TestBackend.table("favourites").replace(" ", "")
                .contains("\"faType\":2,\"uid\":" + user.getUid() + ",\"faDetailId\":3,"));

        final Activity activity = Robolectric.buildActivity(MyRecommendListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        ListView list = (ListView) activity.findViewById(R.id.attention_list);
        ListAdapter adapter = list.getAdapter();
        // The adapter may hold other item types, so this keeps the last RecommendinfoList
        // position. It stays -1 if there is none.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendinfoList) {
                position = i;
            }
        }
        View row = adapter.getView(position, null, list);
        assertEquals("群面的三个角色", ((TextView) row.findViewById(R.id.txt_title_article_kno)).getText());

        // The row's own click listener, not the list's item listener, starts the article detail.
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("riid", 0));
        // The picture URL is the configured article picture base followed by "a3.png".
        assertEquals(ConnectionUtils.getConfig(activity).getProperty("severArticleIndexPic") + "a3.png",
                detail.getStringExtra("indexPicurl"));
    }

    /** Opens the talk's detail as the lists do and taps its favourite menu item. */
    private static void saveTalkOnItsDetail(final int uid, final int rid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReDetailsActivity.class).putExtra("rid", rid);
        ReDetailsActivity detail = Robolectric.buildActivity(ReDetailsActivity.class, intent).setup().get();
        // Robolectric's shadow fires the options menu item directly, with no menu shown.
        shadowOf(detail).clickMenuItem(R.id.re_detail_favorite);
        // For rid 1 the trailing comma keeps a saved talk 10 from satisfying the wait.
        waitFor(() -> TestBackend.table("favourites").replace(" ", "")
                .contains("\"faType\":0,\"uid\":" + uid + ",\"faDetailId\":" + rid + ","));
    }
}
