/*
 * Tests background mail checking for a POP3 account on a local GreenMail server, observed through
 * Robolectric's alarm shadow and the notification manager. An interval can be set either in the
 * Mine tab or on the account followed by K9.setServicesEnabled. Either way MailService is started
 * through intents, which the tests replay by hand. The saved intent of the scheduled alarm is then
 * run as the check itself. Its effects are read from the local store, the active notifications and
 * the next alarm.
 */
package com.fsck.k9.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.MineActivity;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {
    private GreenMail greenMail;
    private Application app;
    private Account account;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        greenMail = GreenMailHelper.start();
        app = RuntimeEnvironment.getApplication();
        account = GreenMailHelper.addAccount(app, greenMail, "ann@example.com", "secret", ServerSettings.Type.POP3);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /** Runs the service on the intents it was started with. */
    private void runStartedServices() {
        // Drains the started-service queue, so each intent is handled once; each one gets a fresh
        // service instance with start ID 1.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(MailService.class, started).create().startCommand(0, 1);
        }
    }

    /** Picks the refresh interval in the mine tab and runs the service it starts. */
    private void chooseInterval(MineActivity mine, int which) {
        mine.findViewById(R.id.settings_refresh_interval).performClick();
        // The picker is read as the most recently shown dialog; which is an item index, not a
        // number of minutes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        runStartedServices();
    }

    @Test
    public void checksAtTheIntervalSetInTheMineTabAndNeverForNever() {
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        // Item 0 must leave no alarm scheduled; item 3 must schedule one 15 × 60 × 1000 = 900,000
        // ms after the current elapsed realtime.
        chooseInterval(mine, 0);
        assertNull(alarms.peekNextScheduledAlarm());
        chooseInterval(mine, 3);
        // The exact equality requires elapsed realtime not to move between the scheduling and this
        // read.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60 * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aCheckNotifiesNewMailWithTheAccountsSoundAndVibration() throws Exception {
        // Ring off and vibrate on are saved before the services start, so the check below reads
        // them.
        account.setAutomaticCheckIntervalMinutes(5);
        account.getNotificationSetting().setRing(false);
        account.getNotificationSetting().setVibrate(true);
        account.save(Preferences.getPreferences(app));
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Hello", new Date());
        K9.setServicesEnabled(app);
        runStartedServices();

        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike peek, so the
        // later waits only see alarms scheduled after this one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's PendingIntent holds the intent that would start the check; running it
        // directly with start ID 2 performs the check now.
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(MailService.class, check).create().startCommand(0, 2);
        GreenMailHelper.waitFor(() -> notifications.getActiveNotifications().length == 1);
        Notification notification = notifications.getActiveNotifications()[0].getNotification();
        // The notification's channel must have no sound and must vibrate, and the notification
        // itself must carry only the vibrate default.
        assertNull(notifications.getNotificationChannel(notification.getChannelId()).getSound());
        assertTrue(notifications.getNotificationChannel(notification.getChannelId()).shouldVibrate());
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        // The next check is scheduled; an account that does not notify gets its mail silently.
        GreenMailHelper.waitFor(() -> alarms.getNextScheduledAlarm() != null);
        // Clearing the first notification lets the final count show whether the second check
        // posted one at all.
        notifications.cancelAll();
        account.setNotifyNewMail(false);
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Again", new Date());
        Robolectric.buildService(MailService.class, check).create().startCommand(0, 3);
        // peek leaves the alarm in place; its appearance marks the second check as finished before
        // the store and the notifications are read.
        GreenMailHelper.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Both "Hello" and "Again" must be in the local inbox, so the check still downloads mail
        // while posting no notification.
        assertEquals(2, account.getLocalStore().getUids("INBOX").size());
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
