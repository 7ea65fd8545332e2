/*
 * Drives PushPlugin's reminders end to end under Robolectric. The page hands
 * scheduleLocalNotification a JSON list of tips, and the test runs by hand the service the plugin
 * starts. It then reads the alarms that were set, fires the earliest one, and checks the
 * notification and the saved list. itIsSevenPm shifts the default time zone so that the first test
 * sees local 19:00:01, and restoreZone puts the zone back after each test.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallario.plugins.service.PushNoitficationService;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Reminders at 19:00, one a day. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final long HOUR = 3600_000L;
    /**
     * Captured when the test instance is built, before any test moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone's default is JVM-wide, so without this a shifted zone would leak into later
        // tests.
        TimeZone.setDefault(zone);
    }

    /** A time zone in which it is now 19:00:01, the hour the reminders come at. */
    private static void itIsSevenPm() {
        // Local time is UTC plus the offset, so the offset is 19:00:01 minus the current UTC time
        // of day; at 10:00:00 UTC it is 9h 0m 1s.
        long offset = 19 * HOUR + 1000 - System.currentTimeMillis() % (24 * HOUR);
        // Keeps the offset within twelve hours either way; at 03:00:00 UTC the raw 16h 0m 1s
        // becomes -7h 59m 59s, still 19:00:01 local, but on the day before.
        if (offset > 12 * HOUR) {
            offset -= 24 * HOUR;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "seven-pm"));
    }

    /** The page saves the list; Android starts the service that PushPlugin asks for. */
    private static void schedule(Page page, String list) throws Exception {
        // The list travels as one string inside the JSON argument array, so it is JSON encoded
        // twice; an accepted call answers with S01.
        assertTrue(page.next(page.exec("PushPlugin", "scheduleLocalNotification", new JSONArray().put(list).toString()))
                .startsWith("S01 "));
        Intent started = shadowOf(page.activity).getNextStartedService();
        assertEquals(PushNoitficationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs onStartCommand with start id 1.
        Robolectric.buildService(PushNoitficationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void reminderIsScheduledAndShownAtSevenAndThenDropped() throws Exception {
        itIsSevenPm();
        Page page = Page.start();
        schedule(page, "[{\"tips\":\"Read chapter one\",\"is_open\":\"1\"},{\"tips\":\"Read chapter two\",\"is_open\":\"1\"}]");

        AlarmManager alarms = (AlarmManager) page.activity.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // One alarm for each tip in the list.
        assertEquals(2, scheduled.size());
        Calendar today = Calendar.getInstance();
        for (ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            int day = shadowOf(alarm.operation).getSavedIntent().getIntExtra("day", -1);
            // Each alarm's intent action holds a day offset as digits, and its day extra must be
            // today's day of month plus that offset.
            assertEquals(today.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(shadowOf(alarm.operation).getSavedIntent().getAction()), day);
        }

        ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        first.operation.send();
        // Sending the PendingIntent only queues the delivery; idling the main looper runs it so
        // that the notification is posted.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        String text = shadowOf(first.operation).getSavedIntent().getStringExtra("inforSplit");
        // The shown text is the inforSplit extra of the alarm that fired.
        assertEquals(text, shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntents()[0];
        assertEquals(YDSYH131Activity.class.getName(), opens.getComponent().getClassName());
        String saved = page.activity.getSharedPreferences("jsonString", 0).getString("jsonString", "");
        // Firing drops the shown tip from the list saved in the jsonString preferences, while the
        // other tip stays.
        assertFalse(saved.contains(text));
        assertTrue(saved.contains("Read chapter two"));
    }

    @Test
    public void aNewListReplacesTheReminderOfTheSameDay() throws Exception {
        // Runs in the JVM's own time zone, since itIsSevenPm is not called here.
        Page page = Page.start();
        schedule(page, "[{\"tips\":\"Read chapter one\",\"is_open\":\"1\"}]");
        schedule(page, "[{\"tips\":\"Read chapter nine\",\"is_open\":\"1\"}]");

        AlarmManager alarms = (AlarmManager) page.activity.getSystemService(Context.ALARM_SERVICE);
        // Both lists give a reminder for the same day, and the second replaces the first rather
        // than adding a second alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent reminder = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Read chapter nine", reminder.getStringExtra("inforSplit"));
    }
}
