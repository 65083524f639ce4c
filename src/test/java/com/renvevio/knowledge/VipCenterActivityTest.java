package com.renvevio.knowledge;

import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** The side menu opens it for members with riid 88888, the VIP-centre article. */
    @Test
    public void showsTheArticleOfTheRiidExtra() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCenterActivity.class).putExtra("riid", 88888);
        VipCenterActivity activity = Robolectric.buildActivity(VipCenterActivity.class, intent).setup().get();
        waitFor(5000, () -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals("会员中心", ((TextView) activity.findViewById(R.id.txt_article_title)).getText().toString());
        WebView body = (WebView) activity.findViewById(R.id.webview_article_detail);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("会员可查看全部真题解析与攻略文章。"));
    }
}
