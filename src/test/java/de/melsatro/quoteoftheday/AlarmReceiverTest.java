/*
 * Robolectric tests that call AlarmReceiver.onReceive directly and inspect the shadow
 * NotificationManager and AlarmManager. The first checks the posted notification, its channel, its
 * tap target, the saved notification day and one rescheduled alarm. The second alarms twice and
 * checks that, once notifications are off, nothing new is posted and no alarm stays scheduled.
 */
package de.melsatro.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    /**
     * Calls onReceive as the system would when the alarm fires, with nothing scheduled beforehand.
     */
    private void alarm() {
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
    }

    @Test
    public void alarmPostsTheNewQuoteNotificationAndSetsTheAlarmAgain() {
        alarm();
        // get(0) needs the alarm to have posted a notification; with none it throws and the test
        // fails.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_quote_new_title), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.notification_quote_new_text), shadowOf(notification).getContentText());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Settings.getNotificationDay(context));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void sameDayPostsNothingAgainAndSwitchedOffSetsNoAlarm() {
        alarm();
        // Clears the first notification so the count below sees only the second alarm's.
        notificationManager.cancelAll();
        // Saves open date 0/0/0, an empty saying and notifications off.
        Settings.settingsSave(context, 0, 0, 0, "", false);
        alarm();
        assertEquals(0, shadowOf(notificationManager).size());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
