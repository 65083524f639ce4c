package com.renvevio.tools;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilsTest {
    @Test
    public void appResourcesLoad() {
        assertNotNull(RuntimeEnvironment.getApplication().getString(com.renvevio.lzzsapp.R.string.app_name));
    }
}
