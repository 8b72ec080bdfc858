package com.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.util.TimeZone;

/**
 * DateUtil.isTodayIn: the range the today card is fed from holds today up to and including its last day.
 * Plain dates and times (no offset) in DateUtil and StringUtil.
 */
public class DateUtilTest {
    @Test
    public void todayIsInARangeUpToTheEndOfItsLastDay() {
        LocalDate today = LocalDate.now();
        assertTrue(DateUtil.isTodayIn(today.minusDays(6).toString(), today.toString()));
        assertTrue(DateUtil.isTodayIn(today.toString(), today.plusDays(6).toString()));
        assertFalse(DateUtil.isTodayIn(today.minusDays(7).toString(), today.minusDays(1).toString()));
        assertFalse(DateUtil.isTodayIn(today.plusDays(1).toString(), today.plusDays(7).toString()));
        assertFalse(DateUtil.isTodayIn(null, today.toString()));
    }

    /** A plain date is that day on the device's calendar; a plain time without a date's offset is Beijing time. */
    @Test
    public void plainDatesAreTheDeviceDayAndPlainTimesBeijingTime() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertTrue(DateUtil.isToday(LocalDate.now().toString()));
            assertEquals("今天", StringUtil.formatTimeByDay(LocalDate.now().toString()));
            assertEquals("2024年5月", StringUtil.formatTimeByMonth("2024-05-01"));
            assertEquals("星期五", StringUtil.formatTimeDayInWeek("2024-05-10"));
            assertEquals("5/10", StringUtil.formatTimeDayInMonth("2024-05-10"));

            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("2024-05-10 09:30:00", StringUtil.formatTime("2024-05-10 09:30:00"));
            // a day ago or more: the time of day, here Beijing midnight
            assertEquals("00:00", StringUtil.formatTimeByHour3(LocalDate.now().minusDays(1).toString()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
