/*
 * Checks that AppUtils2.getTotalDayCount turns a time into a number that orders days across a year
 * boundary.
 */
package com.nordefen.photoeditor.gridcollages.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtils2Test {

    @Test
    public void dayCountPadsTheDayOfYearSoItOrdersAcrossYears() {
        long fifthOfJanuary = new GregorianCalendar(2018, Calendar.JANUARY, 5).getTimeInMillis();
        long lastOf2017 = new GregorianCalendar(2017, Calendar.DECEMBER, 31).getTimeInMillis();

        // Year times 1000 plus day of year: 2018 * 1000 + 5 = 2018005, while 31 December 2017
        // gives 2017365, which is smaller.
        assertEquals(2018005, AppUtils2.getTotalDayCount(fifthOfJanuary));
        assertTrue(AppUtils2.getTotalDayCount(fifthOfJanuary) > AppUtils2.getTotalDayCount(lastOf2017));
    }
}
