package com.lormetor.getwellsoon.alarms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

// Test helper: runs a reminder the way a phone does. The alarm that AlarmMgr scheduled is delivered to
// AlarmReceiver, AlarmNotificationService runs on the intent the receiver started, and the posted
// notification opens ShowNotificationActivity.
public class AlarmPath {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms() {
        // Read from the shadow of the app's AlarmManager; an alarm stays listed until it is
        // cancelled.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // The alarm scheduled for an alarmmaster id (AlarmMgr keys its PendingIntents by that id).
    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(long alid) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduledAlarms()) {
            // The request code is an int, so the id is narrowed the same way.
            if (shadowOf(alarm.operation).getRequestCode() == (int) alid) return alarm;
        }
        // Null when nothing is scheduled for that id, for example after it is cancelled.
        return null;
    }

    // Delivers the alarm to AlarmReceiver and runs AlarmNotificationService on what it started.
    public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The intent saved in the PendingIntent is the broadcast AlarmReceiver gets.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app(), broadcast);
        // Takes the service intent the receiver just started.
        Intent service = shadowOf(app()).getNextStartedService();
        // onHandleIntent is called directly, so everything it does synchronously is done when fire
        // returns.
        Robolectric.buildService(AlarmNotificationService.class, service).create().get().onHandleIntent(service);
    }

    public static Notification notification(long alid) {
        // Notifications are posted under the alarmmaster id narrowed to int; the result is null
        // when none is showing.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) alid);
    }

    // Opens the screen the notification leads to, as a tap on it does.
    public static ActivityController<ShowNotificationActivity> open(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(ShowNotificationActivity.class, intent).setup();
    }
}
