package com.ixvetix.colorbyletters.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Day arithmetic in the device's time zone.
 */
public class DateUtil {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Number of the local calendar day that holds the instant; only for comparing two instants.
     */
    public static long toLocalDayNumber(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
    }

    /**
     * The instant of the next local midnight after millis.
     */
    public static long getNextDayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
