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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Venue navigation against the stand-in, and the full-screen image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ReNaviAndImageTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private static ReNavi_Main_Activity navi(String school, String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReNavi_Main_Activity.class);
        intent.putExtra("city", "北京").putExtra("school", school).putExtra("location", location);
        return Robolectric.buildActivity(ReNavi_Main_Activity.class, intent).setup().get();
    }

    @Test
    public void showsTheVenueGuide() throws Exception {
        final ReNavi_Main_Activity activity = navi("北京大学", "百周年纪念讲堂");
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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReWebImageActivity.class);
            intent.putExtra("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            final ReWebImageActivity activity = Robolectric.buildActivity(ReWebImageActivity.class, intent).setup().get();
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE;
                }
            });
            assertNotNull(((ImageView) activity.findViewById(R.id.div_main)).getDrawable());
        } finally {
            server.stop(0);
        }
    }
}
