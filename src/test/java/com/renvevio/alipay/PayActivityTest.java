/*
 * Robolectric tests of the membership purchase screen against the test backend. Each test opens
 * PayActivity with "from" and "fromDetail" extras, waits for the tip text that shows the offers
 * have loaded, clicks an offer and checks the preferences that hold the membership. PayTask's paid
 * flag is static and sets the payment outcome, so tearDown resets it to keep tests independent.
 */
package com.renvevio.alipay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renvevio.TestSupport;
import com.renvevio.backend.TestBackend;
import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Cheap after the first call, since start launches the server only once per JVM.
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // The flag outlives the test; without this reset a paid test would make later tests pay
        // too.
        PayTask.setPaid(false);
    }

    private PayActivity open(String from, String fromDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("fromDetail", fromDetail);
        bundle.putString("from", from);
        Intent intent = new Intent(context, PayActivity.class).putExtras(bundle);
        // setup() runs the lifecycle through resume, so the offer request has started before the
        // test waits on the tip.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static void waitFor(TextView tip, String text) throws Exception {
        TestSupport.waitFor(5000, () -> tip.getText().toString().equals(text));
        assertEquals(text, tip.getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The offers follow the "from" tag; the billing stand-in leaves the order unpaid. */
    @Test
    public void listsTheOffersOfTheTagAndAnUnpaidOrderGrantsNothing() throws Exception {
        PayActivity activity = open("teacherOrder", "张老师:简历");
        TextView tip = (TextView) activity.findViewById(R.id.txt_pay_tip);
        waitFor(tip, "请选择会员套餐");
        ListView list = (ListView) activity.findViewById(R.id.list_vip_price);
        // teacherOrder offers two packages; row 1 below is the second.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("专属版会员180天", text(row, R.id.txt_price_descrip));
        assertEquals("￥198.0", text(row, R.id.txt_price_now));
        assertEquals("180天", text(row, R.id.txt_price_validtime));

        // Clicks the row built above at position 1, as a tap on the second offer would.
        list.performItemClick(row, 1, 1);
        waitFor(tip, "支付未完成");
        // An unpaid order must write neither key; both read as empty.
        assertEquals("", SharedPrefsManager.getInstance().getString2(context, "vipTime"));
        assertEquals("", SharedPrefsManager.getInstance().getString2(context, "vipType"));
    }

    /** Even a paid order only records the purchase: vipTime is the server's record. */
    @Test
    public void paidOrderTakesVipTimeFromTheServerRecord() throws Exception {
        PayTask.setPaid(true);
        PayActivity activity = open("vipCenter", "");
        TextView tip = (TextView) activity.findViewById(R.id.txt_pay_tip);
        waitFor(tip, "请选择会员套餐");
        ListView list = (ListView) activity.findViewById(R.id.list_vip_price);
        // vipCenter offers a single package.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        waitFor(tip, "支付成功");
        // The stored value is what the server's VIP record returns before any grant, not a date
        // computed from the package.
        assertEquals("1111-11-11", SharedPrefsManager.getInstance().getString2(context, "vipTime"));
        assertEquals("1", SharedPrefsManager.getInstance().getString2(context, "vipType"));

        // Grant directly in the test backend, then buy again: vipTime changing to the granted date
        // shows it comes from a fresh read of the server record.
        TestBackend.grantMembership(AppContext.getClientId(context), "2099-12-31");
        list.performItemClick(null, 0, 0);
        // Waits on the preference itself, because the tip already reads 支付成功 and cannot mark the
        // second purchase.
        TestSupport.waitFor(5000,
                () -> SharedPrefsManager.getInstance().getString2(context, "vipTime").equals("2099-12-31"));
        assertEquals("2099-12-31", SharedPrefsManager.getInstance().getString2(context, "vipTime"));
    }
}
