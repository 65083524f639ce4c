package com.renvevio.problembank;

import static org.junit.Assert.assertEquals;

import com.renvevio.backend.TestBackend;
import com.renvevio.model.ProblemBanktestModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ProblemBankClient against the backend stand-in's seed papers. */
@RunWith(RobolectricTestRunner.class)
public class ProblemBankClientTest {

    private ProblemBankClient client;

    @Before
    public void setUp() {
        TestBackend.start();
        client = new ProblemBankClient(RuntimeEnvironment.getApplication());
    }

    /** As PBTechPagerHaveFragment pages a column: position filter, "%" for any problem type. */
    @Test
    public void problemSetsAreFilteredAndPaged() {
        assertEquals(Arrays.asList(1, 3), pbids(client.getProblemBankListV2("面试真题", "技术", "%", 1, 30)));
        assertEquals(Arrays.asList(3), pbids(client.getProblemBankListV2("面试真题", "技术", "%", 2, 1)));
        assertEquals(Arrays.asList(2), pbids(client.getProblemBankListV2("面试真题", "%", "群面", 1, 30)));
        assertEquals(new ArrayList<Integer>(), pbids(client.getProblemBankListV2("精选题库", "市场", "%", 1, 30)));
    }

    private static List<Integer> pbids(List<ProblemBanktestModel> papers) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ProblemBanktestModel p : papers) {
            ids.add(p.getPbid());
        }
        return ids;
    }
}
