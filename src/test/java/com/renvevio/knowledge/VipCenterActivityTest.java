package com.renvevio.knowledge;

import static com.renvevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
        TextView title = (TextView) activity.findViewById(R.id.txt_vip_title);

        waitFor(5000, () -> title.getText().length() > 0);
        assertEquals("会员中心", title.getText().toString());
        assertEquals("会员可查看全部真题解析与攻略文章。",
                ((TextView) activity.findViewById(R.id.txt_vip_detail)).getText().toString().trim());
    }
}
