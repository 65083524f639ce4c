/*
 * Runs the venue navigation screen and the full-screen image viewer under Robolectric against
 * TestBackend, which setUp starts before each test. Each test builds its activity from an Intent
 * with extras and runs it through setup. It then polls with TestSupport.waitFor until a loading
 * indicator or a no-data view changes visibility. The screens load in the background, so the
 * assertions only hold once that wait has ended.
 */
package com.renvevio.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.ConnectionUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Venue navigation against the stand-in, and the full-screen image viewer on a stand-in picture. */
@RunWith(RobolectricTestRunner.class)
public class ReNaviAndImageTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /**
     * Builds ReNavi_Main_Activity through setup with a fixed city extra and the given school and
     * location. It returns before loading has finished, so callers must wait on a view before
     * asserting.
     */
    private static ReNavi_Main_Activity navi(String school, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReNavi_Main_Activity.class);
        intent.putExtra("city", "北京").putExtra("school", school).putExtra("location", location);
        return Robolectric.buildActivity(ReNavi_Main_Activity.class, intent).setup().get();
    }

    @Test
    public void showsTheVenueGuide() throws Exception {
        final ReNavi_Main_Activity activity = navi("北京大学", "百周年纪念讲堂");
        // The title and no-data checks only mean something after loading ends, which this wait
        // detects by the loading container going GONE.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.loading_container).getVisibility() == View.GONE;
            }
        });
        assertEquals("百周年纪念讲堂", ((TextView) activity.findViewById(R.id.location_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.nodata_navi).getVisibility());
    }

    @Test
    public void schoolWithoutGuideShowsNoData() throws Exception {
        // For a school with no guide in TestBackend's data, the signal to wait on is the no-data
        // view turning VISIBLE. By then the loading container must already be hidden.
        final ReNavi_Main_Activity activity = navi("武汉大学", "樱顶");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.nodata_navi).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void imageViewerDownloadsAndShowsTheImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReWebImageActivity.class);
        // The image address is the severClogo property from ConnectionUtils' config plus a file
        // name, so the viewer fetches from whatever that property names.
        intent.putExtra("image", ConnectionUtils.getConfig(RuntimeEnvironment.getApplication()).getProperty("severClogo") + "co1.png");
        final ReWebImageActivity activity = Robolectric.buildActivity(ReWebImageActivity.class, intent).setup().get();
        // The progress bar hiding ends the wait. The non-null drawable on div_main afterwards is
        // what proves an image was set.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE;
            }
        });
        assertNotNull(((ImageView) activity.findViewById(R.id.div_main)).getDrawable());
    }
}
