/*
 * Robolectric tests for the account settings screen. Each test saves accounts through Preferences
 * and starts the screen with the intent from intentDisplaySetting. It then clicks rows and reads
 * back the started intents, the shared preferences file, the account registry and posted
 * notifications. The first test checks that the alias and server rows pass the account UUID under
 * the "account" extra, and that the sync-deletions box writes its value as soon as it changes. The
 * delete tests go through the confirmation dialog: cancelling keeps the account, and confirming
 * removes it, moves the default, clears its new-mail notification and either finishes or opens
 * add-account.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.account.AccountConfigEditActivity;
import com.gd.ca.mail.activity.account.AddMultiAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences for the test application; accounts are created through it, and the checks on the
     * remaining and default accounts read it.
     */
    private final Preferences preferences = Preferences.getPreferences(app);

    /**
     * Saves an account whose description equals its email, so the title the screen shows for it
     * can be compared with the email.
     */
    private Account addAccount(String email) {
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.setDescription(email);
        account.save(preferences);
        return account;
    }

    /**
     * Starts the screen with the same intent callers build, and runs it through setup so its views
     * and click listeners exist before a test touches them.
     */
    private AccountSettingActivity open(Account account) {
        return Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.intentDisplaySetting(app, account)).setup().get();
    }

    /**
     * Pops the next intent the application was asked to start, or null when nothing was started;
     * the delete test relies on that null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenAliasAndServerScreensAndTheBoxSavesAtOnce() {
        Account account = addAccount("ann@example.com");
        // Cleared before opening so the box is expected unchecked, and checking it below is a real
        // change that must be written.
        account.setSyncRemoteDeletions(false);
        AccountSettingActivity activity = open(account);
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.account_setting_name_layout).performClick();
        // Read right after each click so the alias intent and the server intent are not mixed up.
        Intent alias = nextStarted();
        assertEquals(AliasActivity.class.getName(), alias.getComponent().getClassName());
        assertEquals(account.getUuid(), alias.getStringExtra("account"));
        activity.findViewById(R.id.account_setting_config_layout).performClick();
        Intent server = nextStarted();
        assertEquals(AccountConfigEditActivity.class.getName(), server.getComponent().getClassName());
        assertEquals(account.getUuid(), server.getStringExtra("account"));

        CheckBox box = activity.findViewById(R.id.delete_email_synchronize_from_server_check);
        assertFalse(box.isChecked());
        box.setChecked(true);
        // Read straight from the preferences file, under the account UUID plus the setting name,
        // to show that the value persisted with no save step; the default false would make a
        // missing key fail.
        assertTrue(app.getSharedPreferences("k9_preferences", 0)
                .getBoolean(account.getUuid() + ".syncRemoteDeletions", false));
    }

    /**
     * Drains the main looper after confirming so that work posted by the confirmation runs before
     * the screen is expected to be finishing.
     */
    private void deleteThroughTheDialog(AccountSettingActivity activity) {
        activity.findViewById(R.id.account_setting_delete_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesAndMakesAnotherDefault() {
        Account first = addAccount("a@example.com");
        Account second = addAccount("b@example.com");
        preferences.setDefaultAccount(first);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A new-mail notification tagged with the account UUID is posted first, so the test can
        // show that deleting the account cancels it.
        notifications.notify(first.getUuid(), MessagingController.NEW_MAIL_NOTIFICATION_ID, new Notification());
        AccountSettingActivity activity = open(first);

        activity.findViewById(R.id.account_setting_delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelling, the very same account object must still be registered.
        assertSame(first, preferences.getAccount(first.getUuid()));

        // Confirming deletes the first account; the second becomes the default, and nothing is
        // started because one account remains.
        deleteThroughTheDialog(activity);
        assertNull(preferences.getAccount(first.getUuid()));
        assertSame(second, preferences.getDefaultAccount());
        assertEquals(0, shadowOf(notifications).size());
        assertNull(nextStarted());
    }

    @Test
    public void deletingTheLastAccountOpensAddAccount() {
        // With a single account, deleting it leaves no accounts, so the screen must start account
        // creation.
        deleteThroughTheDialog(open(addAccount("a@example.com")));
        assertTrue(preferences.getAccounts().isEmpty());
        assertEquals(AddMultiAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
