package com.renvevio.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvevio.backend.TestBackend;
import com.renvevio.model.ProblemDetail;
import com.renvevio.model.Userinfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** usercenter.UserCenterService against the backend stand-in (seed user 1: 13800000001 / secret123). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterServiceTest {

    private UserCenterService service;

    @Before
    public void setUp() {
        TestBackend.start();
        service = new UserCenterService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginAcceptsTheRightPasswordOnly() throws Exception {
        Userinfo user = service.login("13800000001", "secret123");
        assertNotNull(user);
        assertEquals(Integer.valueOf(1), user.getUid());
        assertNotNull(user.getUlevel());
        assertEquals(Integer.valueOf(1), service.login("xiaoming@example.com", "secret123").getUid());

        assertNull(service.login("13800000001", "secret124"));
        assertNull(service.login("13899999999", "secret123"));
    }

    @Test
    public void favouriteProblemIsAddedThenDeleted() throws Exception {
        assertEquals("1", service.addFavorite(1, 1, 105, 0));
        assertTrue(pdids(service.getFavoriteProblembankList(1, 100, 1)).contains(105));

        service.deleteFavoriteByUid(1, 1, 105);
        assertFalse(pdids(service.getFavoriteProblembankList(1, 100, 1)).contains(105));
    }

    private static List<Integer> pdids(List<ProblemDetail> problems) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ProblemDetail p : problems) {
            ids.add(p.getPdid());
        }
        return ids;
    }
}
