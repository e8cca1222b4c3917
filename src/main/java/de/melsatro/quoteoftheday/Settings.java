/*
 * Stores app state as static accessors over one SharedPreferences file: the date a quote was last
 * chosen, the date of the last notification, the current quote and the notification switch. Writes
 * use commit(), so they are written synchronously before returning and the next read sees them.
 * This matters because the alarm receiver and the activity read each other's values. Readers
 * return defaults when a key is absent: 0 for date parts, an empty quote, and notifications
 * enabled.
 */
package de.melsatro.quoteoftheday;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and retrieves settings using SharedPreferences.
 */

public class Settings {

    /**
     * Every accessor opens this same file name; changing it in one place would make that accessor
     * read or write different data.
     */
    private static final String SHARED_PREFERENCES = "UserInfo";

    private static final String OPEN_DAY = "openDay";
    private static final String OPEN_MONTH = "openMonth";
    private static final String OPEN_YEAR = "openYear";

    private static final String NOTIFICATION_YEAR = "notificationYear";
    private static final String NOTIFICATION_MONTH = "notificationMonth";
    private static final String NOTIFICATION_DAY = "notificationDay";

    private static final String QUOTE = "quote";
    private static final String NOTIFICATION = "notificationEnabled";

    /**
     * Callers pass the zero-based Calendar.MONTH, so January is stored as 0.
     */
    public static void saveLastNotificationTime(Context context, int year, int month, int day) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = sharedPreferences.edit();
        settingsEditor.putInt(NOTIFICATION_DAY, day);
        settingsEditor.putInt(NOTIFICATION_MONTH, month);
        settingsEditor.putInt(NOTIFICATION_YEAR, year);
        settingsEditor.commit();
    }

    /**
     * All five values are written in one commit. A caller that wants to change one value has to
     * read the others and pass them back, as the notification switch listener does.
     */
    public static void settingsSave(
            Context context,
            int currentYear,
            int currentMonth,
            int currentDay,
            String daySaying,
            boolean enableNotification) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = sharedPreferences.edit();

        settingsEditor.putInt(OPEN_DAY, currentDay);
        settingsEditor.putInt(OPEN_MONTH, currentMonth);
        settingsEditor.putInt(OPEN_YEAR, currentYear);

        settingsEditor.putString(QUOTE, daySaying);
        settingsEditor.putBoolean(NOTIFICATION, enableNotification);

        settingsEditor.commit();
    }

    public static int getOpenDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A day of 0 cannot be a real day of the month, so it marks that no quote has been chosen
        // yet.
        return sharedPreferences.getInt(OPEN_DAY, 0);
    }

    public static int getOpenMonth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(OPEN_MONTH, 0);
    }

    public static int getOpenYear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(OPEN_YEAR, 0);
    }

    public static int getNotificationDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_DAY, 0);
    }

    public static int getNotificationMonth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_MONTH, 0);
    }

    public static int getNotificationYear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_YEAR, 0);
    }

    public static String getSaying(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The empty string is what a quote reads as before one has been chosen.
        return sharedPreferences.getString(QUOTE, "");
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The default of true means notifications count as enabled until the user turns the switch
        // off, so the first app start schedules the alarm.
        return sharedPreferences.getBoolean(NOTIFICATION, true);
    }
}
