package com.renvevio.teacherorder;

import static com.renvevio.TestSupport.waitFor;
import static com.renvevio.TestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Tutors;
import com.renvevio.tools.views.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 助攻 tab: tutors from the stand-in, a second page appended, a tap opens the tutor page. */
@RunWith(RobolectricTestRunner.class)
public class TOListFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void listsTutorsAppendsTheNextPageAndOpensATutor() throws Exception {
        FragmentActivity activity = openWithFirstPage();
        final CustomListView list = (CustomListView) activity.findViewById(R.id.teacher_list);
        assertEquals("王工", ((Tutors) tutors(list).getItem(0)).getTuName());

        // The last tutor row (the header is row 0); reaching it loads the next page.
        list.setSelection(10);
        waitFor(() -> tutors(list).getCount() == 11);
        assertEquals("王工", ((Tutors) tutors(list).getItem(0)).getTuName());
        assertEquals("褚老师", ((Tutors) tutors(list).getItem(10)).getTuName());

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View row = tutors(list).getView(1, null, list);
        assertEquals("李老师", ((TextView) row.findViewById(R.id.tv_teacher_name)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), ((Tutors) started.getSerializableExtra("teacher")).getTutorid());
    }

    /** The next page fails while the server cannot be reached; once it answers, scrolling to the end loads that page. */
    @Test
    public void aNextPageThatFailedIsLoadedOnceTheServerAnswers() throws Exception {
        final CustomListView list = (CustomListView) openWithFirstPage().findViewById(R.id.teacher_list);

        withServerDown(() -> {
            // Reaching the last tutor requests the next page; the server stays unreachable until a reply is posted.
            list.setSelection(10);
            shadowOf(Looper.getMainLooper()).idle();
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            return null;
        });
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(10);
        waitFor(() -> tutors(list).getCount() == 11);
        assertEquals("褚老师", ((Tutors) tutors(list).getItem(10)).getTuName());
    }

    /** The 助攻 list in a host activity, shown as its current tab, once its first 10 tutors are in. */
    private static FragmentActivity openWithFirstPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TOListFragment fragment = new TOListFragment();
        // As MainActivity's pager does for its current tab.
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final CustomListView list = (CustomListView) activity.findViewById(R.id.teacher_list);
        waitFor(() -> list.getAdapter() != null && tutors(list).getCount() == 10);
        return activity;
    }

    private static ListAdapter tutors(CustomListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
