package com.renvevio.usercenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renvevio.backend.TestBackend;
import com.renvevio.tools.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CreditsSoapClient's signed VIP record against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditsSoapClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CreditsSoapClient client;

    @Before
    public void setUp() {
        TestBackend.start();
        client = new CreditsSoapClient(context);
    }

    @Test
    public void vipRecordIsNoMembershipUntilATestGrantsOne() throws Exception {
        String deviceId = AppContext.getClientId(context);
        assertEquals("1111-11-11", client.getVipRecordInfo());
        // A purchase record stays unpaid and grants nothing.
        assertEquals(0, client.upVipRecordInfo(deviceId, 1, "vipCenter", ""));
        assertEquals("1111-11-11", client.getVipRecordInfo());

        TestBackend.grantMembership(deviceId, "2099-12-31");
        assertEquals("2099-12-31", client.getVipRecordInfo());
    }
}
