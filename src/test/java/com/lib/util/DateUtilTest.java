package com.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;

/** DateUtil.isTodayIn: the range the today card is fed from holds today up to and including its last day. */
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
}
