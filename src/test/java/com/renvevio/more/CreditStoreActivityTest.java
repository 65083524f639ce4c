/*
 * Opens the credit store with a uid passed as an int extra, then polls until the balance line
 * shows that user's credits. This shows that the screen loads its balance for the uid it was
 * given.
 */
package com.renvevio.more;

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
public class CreditStoreActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Seed user 1 holds 300 credits; the side menu passes the uid as an int extra. */
    @Test
    public void showsTheCreditsOfTheUidExtra() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditStoreActivity.class).putExtra("uid", 1);
        CreditStoreActivity activity = Robolectric.buildActivity(CreditStoreActivity.class, intent).setup().get();
        TextView credits = (TextView) activity.findViewById(R.id.txt_credits);

        // The balance arrives asynchronously, so waitFor polls with the limit 5000 passed here;
        // the assertEquals after it reports the actual text if the wait ends.
        waitFor(5000, () -> credits.getText().toString().equals("我的积分：300"));
        assertEquals("我的积分：300", credits.getText().toString());
    }
}
