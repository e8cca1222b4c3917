package de.melsatro.quoteoftheday;

import java.util.Calendar;

/**
 * Tells whether a saved date (year, month 0-11, day of month) is another day than today.
 */

public class TimeManager {

    public static boolean isNewDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        return year != calendar.get(Calendar.YEAR)
                || month != calendar.get(Calendar.MONTH)
                || day != calendar.get(Calendar.DAY_OF_MONTH);
    }
}
