/*
 * Checks DateUtils' string-based date helpers against the live clock. at() formats now plus an
 * offset as a full timestamp, and day() keeps only its date part.
 */
package com.renvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String at(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private static String day(long offsetMillis) {
        // The first 10 characters are the yyyy-MM-dd part.
        return at(offsetMillis).substring(0, 10);
    }

    /** Membership test used by every VIP gate: isDateAfter(vipTime, today) means expired. */
    @Test
    public void membershipExpiresOnlyAfterItsLastDay() {
        String today = DateUtils.getNowDate();
        // A membership that ended yesterday counts as expired; one ending today or in 30 days does
        // not.
        assertTrue(DateUtils.isDateAfter(day(-DAY), today));
        assertFalse(DateUtils.isDateAfter(today, today));
        assertFalse(DateUtils.isDateAfter(day(30 * DAY), today));
    }

    @Test
    public void timeAgoCountsMinutesAndDays() {
        // 90 seconds ago reads as 2 minutes, and 100 days less one hour reads as 100 days, so part
        // of a unit is never simply dropped.
        assertEquals("2分钟前", DateUtils.getTimeAgo(at(-90 * 1000L)));
        assertEquals("100天前", DateUtils.getTimeAgo(at(-100 * DAY + HOUR)));
    }

    @Test
    public void remainingTimeShowsWholeDaysHoursMinutesOrError() {
        // 25.5 hours ahead gives 1 day, 1 hour and 29 minutes, because the clock moves on between
        // at() and the call. A time in the past gives error.
        assertEquals("1天1小时29分钟", DateUtils.getTimeRemaining(at(25 * HOUR + 30 * MINUTE)));
        assertEquals("error", DateUtils.getTimeRemaining(at(-MINUTE)));
    }
}
