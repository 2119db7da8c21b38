/*
 * Sets one wakeup alarm per account. When an alarm fires, it syncs the folder that
 * getAutoExpandFolderName names, using MessagingController, and may post a new-mail notification.
 * A check-mail intent runs one check on its own thread and then sets the next alarm; any other
 * start reschedules every account. Each start ends with stopSelf for its own start id.
 */
package com.fsck.k9.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.gd.ca.mail.R;

/**
 * Checks each account's inbox at the account's interval (never when it is 0) and tells of new
 * mail with a notification, sounding and vibrating as the account's notification setting says.
 */
public class MailService extends Service {
    private static final String ACTION_CHECK_MAIL = "com.fsck.k9.intent.action.MAIL_SERVICE_CHECK_MAIL";
    private static final String ACTION_RESCHEDULE = "com.fsck.k9.intent.action.MAIL_SERVICE_RESCHEDULE";
    private static final String EXTRA_ACCOUNT = "account";

    /** Schedules each account's next check anew. */
    public static void actionReset(Context context) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESCHEDULE));
    }

    /** There is no push connection to restart: the checks are scheduled anew. */
    public static void actionRestartPushers(Context context, Integer wakeLockId) {
        actionReset(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_CHECK_MAIL.equals(intent.getAction())) {
            // The UUID comes from the alarm's extra. An account removed since the alarm was set
            // gives null, and then nothing is checked or rescheduled.
            final Account account = Preferences.getPreferences(this).getAccount(intent.getStringExtra(EXTRA_ACCOUNT));
            if (account != null) {
                new Thread() {
                    @Override
                    public void run() {
                        // The check runs off the main thread because it uses the network and the
                        // database. Scheduling after it, even when the check failed, keeps the
                        // account's alarms going.
                        checkMail(account);
                        schedule(account);
                        stopSelf(startId);
                    }
                }.start();
                // The thread calls stopSelf itself, so this path returns without stopping.
                return START_NOT_STICKY;
            }
        } else {
            // A reschedule action, a null intent or any other action reschedules every account.
            for (Account account : Preferences.getPreferences(this).getAccounts()) {
                schedule(account);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkMail(Account account) {
        try {
            int newMessages = MessagingController.getInstance(this)
                    .synchronizeMailbox(account, account.getAutoExpandFolderName());
            if (newMessages > 0 && account.isNotifyNewMail()) {
                notifyNewMail(account, newMessages);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller still schedules the next check.
            Log.e("k9", "Mail check of " + account.getEmail() + " failed", e);
        }
    }

    private void schedule(Account account) {
        // The data URI holds the account's UUID, which makes each account's intent distinct under
        // Intent.filterEquals. So even with the shared request code 0, each account gets its own
        // PendingIntent and alarm, and FLAG_UPDATE_CURRENT does not overwrite one shared alarm.
        Intent intent = new Intent(this, MailService.class).setAction(ACTION_CHECK_MAIL)
                .setData(Uri.parse("k9mail://check/" + account.getUuid()))
                .putExtra(EXTRA_ACCOUNT, account.getUuid());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int minutes = account.getAutomaticCheckIntervalMinutes();
        if (minutes > 0) {
            // This is a one-shot alarm on the elapsed-time clock that wakes the device. An
            // interval of 15 gives 15 * 60 * 1000L = 900000 ms from now.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + minutes * 60 * 1000L, pendingIntent);
        } else {
            // An interval of 0 or less cancels the account's pending alarm.
            alarmManager.cancel(pendingIntent);
        }
    }

    private void notifyNewMail(Account account, int newMessages) {
        boolean ring = account.getNotificationSetting().shouldRing();
        boolean vibrate = account.getNotificationSetting().shouldVibrate();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound and vibration are fixed once made, so each mix has its own.
            String channelId = "new_mail_" + ring + "_" + vibrate;
            // With sound on and vibration off, for example, the channel is new_mail_true_false.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.alarm_notify_str), NotificationManager.IMPORTANCE_DEFAULT);
            if (!ring) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        // setDefaults sets sound and vibration only before Android O; from O onward the channel
        // decides them.
        builder.setSmallIcon(R.drawable.ic_mail)
                .setContentTitle(account.getEmail())
                .setContentText(getString(R.string.new_mail_count, newMessages))
                .setDefaults((ring ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()),
                        PendingIntent.FLAG_IMMUTABLE));
        // The notification is tagged with the account's UUID under the shared id. So each account
        // has at most one new-mail notification, a later one replaces it, and
        // MessagingController.deleteAccount can cancel it.
        notificationManager.notify(account.getUuid(), MessagingController.NEW_MAIL_NOTIFICATION_ID, builder.build());
    }
}
