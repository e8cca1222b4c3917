/*
 * Runs the daily quote reminder: a wake-up alarm repeating once a day broadcasts back to this
 * receiver, which may post a "new quote" notification and then re-arms or cancels the alarm
 * according to the stored notification setting. Scheduling, cancelling and the existence check all
 * go through one broadcast PendingIntent built the same way, so they act on the same alarm. On
 * each broadcast the notification is built, a channel is registered on Android O and later, and it
 * is posted only when TimeManager.isNewDay reports the stored last-notification date as a new day,
 * after which today's date is saved.
 */
package de.melsatro.quoteoftheday;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The same id names the channel created on Android O and later and is set on the builder, so
     * notifications posted there land in that channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * With on true, the first alarm fires one day after the call and then repeats every
     * INTERVAL_DAY; for example, a call at 08:00 first fires the next day at about 08:00. Because
     * the PendingIntent matches the earlier one, scheduling again replaces the pending alarm
     * instead of adding a second one. With on false, the matching alarm is cancelled.
     */
    public static void setAlarmManager(Context context, Boolean on) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT creates the PendingIntent or reuses the existing one, so cancel
        // finds the alarm that was scheduled before.
        PendingIntent pendingIntent = getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);

        if (on) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }

    }

    /**
     * Tells whether setAlarmManager has made the alarm's PendingIntent since the device started (cancelling keeps it).
     */
    public static boolean hasAlarmIntent(Context context) {
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Request code 0 and an explicit intent for this receiver must stay identical for every
     * caller, or lookups, updates and cancels would not match the scheduled alarm.
     */
    private static PendingIntent getAlarmIntent(Context context, int flags) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The next alarm is set after notifying, counted one day from this broadcast, so the
        // schedule follows the time the alarm last fired.
        notificationOreo(context);
        setAlarmManager(context, Settings.isNotificationEnabled(context));
    }

    private void notificationOreo(Context context) {

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
        // rather than from an activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The pattern is off 500 ms, on 500 ms, off 1000 ms. The same array is used for the
        // builder and for the channel, which controls vibration on Android O and later.
        long[] mVibratePattern = { 500, 500, 1000};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_sun);
        builder.setContentTitle(context.getString(R.string.notification_quote_new_title))
                .setContentText(context.getString(R.string.notification_quote_new_text))
                .setAutoCancel(true)
                .setLights(Color.YELLOW, 1000, 1000)
                .setVibrate(mVibratePattern)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the channel object with the unique ID NOTIFICATION_CHANNEL_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Daily Fortune Default",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(mVibratePattern);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            nManager.createNotificationChannel(mChannel);
        }

        // Before any notification has been saved, all three stored values read as 0.
        if (TimeManager.isNewDay(
                Settings.getNotificationYear(context),
                Settings.getNotificationMonth(context),
                Settings.getNotificationDay(context))) {
                    // Notification id 0 replaces any earlier quote notification that has not been
                    // dismissed.
                    nManager.notify(0, builder.build());

            Calendar calendar = Calendar.getInstance();

            // The month is zero-based Calendar.MONTH, the same convention MainActivity uses when
            // it saves open dates, so the date checks compare like with like.
            Settings.saveLastNotificationTime(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        }
    }
}
