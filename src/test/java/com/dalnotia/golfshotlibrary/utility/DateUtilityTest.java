/*
 * Checks DateUtility's SOAP date text in both directions. soapString writes UTC time with the
 * requested number of fraction digits. soapDate reads fractions of any length, a Z or an offset,
 * and returns null for text in other formats.
 */
package com.dalnotia.golfshotlibrary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

public class DateUtilityTest {

    @Test
    public void soapDatesRoundTripInUtcWithFractionsOfAnyLength() {
        Date date = new Date(1263081350123L);
        assertEquals("2010-01-09T23:55:50", DateUtility.soapString(date, 0));
        assertEquals("2010-01-09T23:55:50.1", DateUtility.soapString(date, 1));
        assertEquals("2010-01-09T23:55:50.1230000", DateUtility.soapString(date, 7));
        for (int digits : new int[] { 0, 3, 7 }) {
            // The round trip keeps only whole seconds when digits is 0, and keeps the 123 ms
            // otherwise.
            assertEquals(date.getTime() / 1000 * 1000 + (digits > 0 ? 123 : 0),
                    DateUtility.soapDate(DateUtility.soapString(date, digits)).getTime());
        }
        assertEquals(1262908550500L, DateUtility.soapDate("2010-01-07T23:55:50.5").getTime());
        assertEquals(1262908550123L, DateUtility.soapDate("2010-01-07T23:55:50.123456789012Z").getTime());
        // 15:55:50 at -08:00 is 23:55:50 UTC, the same instant as in the checks above without the
        // fraction.
        assertEquals(1262908550000L, DateUtility.soapDate("2010-01-07T15:55:50-08:00").getTime());
        assertNull(DateUtility.soapDate("07/01/2010"));
    }
}
