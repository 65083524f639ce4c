/*
 * Runs the app the way a launcher would and prints its home screen as text. launch resolves the
 * package's launch intent, builds that activity, then builds the activity it starts next. It then
 * visits every ViewPager tab: it selects the tab, pumps the main looper until a list with rows
 * appears or 5 s pass, and prints up to ROWS rows per list. The helpers form a chain: page gives a
 * tab's root view, collect gathers its shown lists, lists drops those without rows, and rows turns
 * each row into joined text. When a tab has no rows, its visible texts are printed as one line
 * instead.
 */
package com.renvevio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, `mvn test -Dtest=AppLauncher` (the pom keeps it out of the normal
 * test run): starts the backend stand-in, launches the app under Robolectric as a launcher does
 * (the Application, the activity of the MAIN/LAUNCHER entry, the screen that one starts) and
 * prints what the home screen shows: the tab titles and, tab by tab as a user opens them, the
 * first rows of its lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Caps the printed rows per list: a list of 20 prints 8, a list of 3 prints 3.
     */
    private static final int ROWS = 8;

    @Test
    public void launch() throws Exception {
        // The backend is started before the app, so the tabs' loads have data.
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry; if there is none this returns null and
        // the next lines fail.
        Intent entry = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher:    " + entry.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(Class.forName(entry.getComponent().getClassName())
                .asSubclass(Activity.class), entry).setup().get();
        // Only the first activity the launcher activity started is followed; if it started none,
        // next is null and this fails.
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("It starts:   " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        PagerAdapter adapter = pager.getAdapter();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles are joined with " | ", with no separator before the first.
            tabs.append(i == 0 ? "" : " | ").append(adapter.getPageTitle(i));
        }
        System.out.println("\nHome screen tabs: " + tabs);
        for (int i = 0; i < adapter.getCount(); i++) {
            // a tab loads from the stand-in on its own thread once shown: wait for rows (5 s at most)
            pager.setCurrentItem(i);
            // The deadline uses real time because loading runs on its own thread. The sleep lets
            // that thread progress, and idle runs the results it posts to the main looper.
            long end = System.currentTimeMillis() + 5000;
            do {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } while (lists(page(pager, i)).isEmpty() && System.currentTimeMillis() < end);
            System.out.println("\n[" + adapter.getPageTitle(i) + "]");
            List<String> rows = rows(page(pager, i));
            if (rows.isEmpty()) {
                // no rows: what the tab shows instead (e.g. its empty or error notice)
                StringBuilder shown = new StringBuilder();
                texts(page(pager, i), shown);
                // The fallback text is added as a single row, which may be empty.
                rows.add(shown.toString());
            }
            for (String row : rows) {
                System.out.println("  - " + row);
            }
        }
        System.out.println();
    }

    private static View page(ViewPager pager, int i) {
        // The fragment's root view can be null before its view exists; collect then finds nothing,
        // and the wait goes on.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /** The tab's shown lists and grids that hold rows, each row's adapter unwrapped from headers. */
    private static List<AbsListView> lists(View root) {
        List<AbsListView> lists = new ArrayList<AbsListView>();
        collect(root, lists);
        // Walks backwards so removing an entry does not shift the ones still to check.
        for (int i = lists.size() - 1; i >= 0; i--) {
            if (adapter(lists.get(i)) == null || adapter(lists.get(i)).getCount() == 0) {
                lists.remove(i);
            }
        }
        return lists;
    }

    private static Adapter adapter(AbsListView list) {
        Adapter a = list.getAdapter();
        // Unwrapping drops header and footer views, so a list holding only a header counts as
        // empty and headers are never printed.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The first rows of a tab's lists, each row's texts joined. */
    private static List<String> rows(View root) {
        List<String> rows = new ArrayList<String>();
        for (AbsListView list : lists(root)) {
            Adapter a = adapter(list);
            for (int i = 0; i < Math.min(ROWS, a.getCount()); i++) {
                StringBuilder text = new StringBuilder();
                // Each row view is built fresh with no view to reuse, and the list is passed as
                // its parent.
                texts(a.getView(i, null, list), text);
                // Rows with no visible text are skipped.
                if (text.length() > 0) {
                    rows.add(text.toString());
                }
            }
        }
        return rows;
    }

    private static void collect(View v, List<AbsListView> lists) {
        // A shown list is taken whole and not searched further, so lists nested inside it are not
        // collected.
        if (v instanceof AbsListView && v.isShown()) {
            lists.add((AbsListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), lists);
            }
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof AbsListView) {
            // Nested lists are skipped, so a fallback or row text never merges a list's contents
            // into it.
            return;
        } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            // Trims and collapses whitespace runs: "a\n  b" becomes "a b".
            String t = ((TextView) v).getText().toString().trim().replaceAll("\\s+", " ");
            if (!t.isEmpty()) {
                out.append(out.length() == 0 ? "" : " · ").append(t);
            }
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
