package com.dalnotia.golfshotlibrary.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as SOAP carries them (xsd:dateTime), in UTC.
 */
public class DateUtility {

    private static final Pattern SOAP_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:\\d{2})?");

    /**
     * yyyy-MM-ddTHH:mm:ss in UTC, followed by fractionDigits digits of the second (past the
     * milliseconds, zeros).
     */
    public static String soapString(Date date, int fractionDigits) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        String text = String.format("%04d-%02d-%02dT%02d:%02d:%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        if (fractionDigits > 0) {
            String digits = String.format("%03d", c.get(Calendar.MILLISECOND));
            while (digits.length() < fractionDigits) {
                digits += "0";
            }
            text += "." + digits.substring(0, fractionDigits);
        }
        return text;
    }

    /**
     * Reads a dateTime with a fraction of a second of any length and an optional zone (Z or
     * +hh:mm); without a zone it is UTC. Null when the text is not such a date.
     */
    public static Date soapDate(String text) {
        Matcher m = text == null ? null : SOAP_DATE.matcher(text.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = c.getTimeInMillis();
        if (m.group(7) != null) {
            millis += Math.round(Double.parseDouble("0." + m.group(7)) * 1000);
        }
        String zone = m.group(8);
        if (zone != null && !zone.equals("Z")) {
            int offset = (Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(4))) * 60000;
            millis -= zone.charAt(0) == '+' ? offset : -offset;
        }
        return new Date(millis);
    }
}
