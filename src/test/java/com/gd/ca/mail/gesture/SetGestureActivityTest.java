/*
 * Tests the app-lock settings screen, and end to end that a logged-in key keeps working after the
 * lock is turned on, changed, turned off or forgotten. The first tests drive the checkbox and the
 * change row, read the mode of the gesture screen they start, and hand results back through the
 * activity shadow. The key tests start GreenMail and a seeded key server and log a key in through
 * KeyManagerActivity. They then drive a real gesture screen with GestureEditActivityTest.draw and
 * open safe settings, and some also send an encrypted mail. The GreenMail server is kept in a
 * field so @After can stop it.
 */
package com.gd.ca.mail.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.key.KeyManagerActivity;
import com.gd.ca.mail.activity.setting.AccountSettingActivity;
import com.gd.ca.mail.activity.setting.SafeSettingActivity;
import com.gd.ca.mail.crypt.CryptUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetGestureActivityTest {
    private Preferences preferences;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Only the key tests start a server, so greenMail stays null in the others.
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    /** The edit_mode_str of the gesture screen that the activity started, after checking its class. */
    private static int startedMode(ShadowActivity.IntentForResult started) {
        assertEquals(GestureEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // Defaulting to -1 makes a missing extra fail the mode check instead of passing as 0.
        return started.intent.getIntExtra("edit_mode_str", -1);
    }

    @Test
    public void checkingOpensTheSetModeAndItsResultTurnsTheLockOn() {
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        View change = activity.findViewById(R.id.change_gesture_layout);
        // While the lock is off, the change row is hidden.
        assertEquals(View.GONE, change.getVisibility());
        ((CheckBox) activity.findViewById(R.id.app_lock_check)).setChecked(true);
        // Checking the box starts the gesture screen in mode 0 but does not turn the lock on; only
        // an OK result does that, and it also shows the change row.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(0, startedMode(started));
        assertFalse(preferences.getBooleanSetGesture());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(preferences.getBooleanSetGesture());
        assertEquals(View.VISIBLE, change.getVisibility());
        // The change row starts the gesture screen in mode 1.
        change.performClick();
        assertEquals(1, startedMode(shadow.getNextStartedActivityForResult()));
    }

    @Test
    public void cancellingTheSetModeUnchecksAndClears() {
        preferences.saveNewKeyGestureStr("1,2,3,6");
        preferences.saveNewTempPass("temp");
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        CheckBox check = activity.findViewById(R.id.app_lock_check);
        check.setChecked(true);
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled set mode unchecks the box and clears the lock flag, the stored gesture and
        // the temp pass saved before.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(check.isChecked());
        assertFalse(preferences.getBooleanSetGesture());
        assertEquals("", preferences.getNewKeyGestureStr());
        assertEquals("", preferences.getNewTempPass());
    }

    @Test
    public void uncheckingTurnsTheLockOffAndClearsTheGesture() {
        preferences.setBooleanSetGesture(true);
        preferences.saveNewKeyGestureStr("1,2,3,6");
        preferences.saveNewTempPass("temp");
        K9.gestureInputCode = "1,2,3,6";
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        CheckBox check = activity.findViewById(R.id.app_lock_check);
        assertTrue(check.isChecked());
        // Unchecking clears the lock flag, the in-memory gesture, the stored gesture and the temp
        // pass, and hides the change row.
        check.setChecked(false);
        assertFalse(preferences.getBooleanSetGesture());
        assertEquals("", K9.gestureInputCode);
        assertEquals("", preferences.getNewKeyGestureStr());
        assertEquals("", preferences.getNewTempPass());
        assertEquals(View.GONE, activity.findViewById(R.id.change_gesture_layout).getVisibility());
    }

    // The stored key password follows the gesture: key login, lock change, then safe settings and encrypted mail.

    /** Sets the lock as the launcher's check leaves it ("" for off), then logs in to ann's key on its screen. */
    private Account keyLoginUnder(String gesture) throws Exception {
        // An empty gesture means the lock is off. Otherwise the flag, the stored gesture and the
        // in-memory gesture are all set together.
        preferences.setBooleanSetGesture(!gesture.isEmpty());
        preferences.saveNewKeyGestureStr(gesture);
        K9.gestureInputCode = gesture;
        greenMail = GreenMailHelper.start();
        // Three key-server users are seeded, each with its own password. The first is logged in
        // here; the other two are used by the restart test.
        KeyServerFixture.seed(RuntimeEnvironment.getApplication(), "user 127.0.0.1 ann@example.com secret1",
                "user 127.0.0.1 carl@example.com secret2", "user 127.0.0.1 dan@example.com secret3");
        return keyLogin("ann@example.com", "secret1");
    }

    /** Adds the mail account and logs in to its key on the key screen with its key-server password. */
    private Account keyLogin(String email, String password) throws Exception {
        // The mail account's password on GreenMail is secret, which is separate from the
        // key-server password used on the key screen.
        Account account = GreenMailHelper.addAccount(RuntimeEnvironment.getApplication(), greenMail, email, "secret", ServerSettings.Type.IMAP);
        keyScreenLogin(email, password);
        return account;
    }

    /** Logs in to the key on the key screen and waits for the screen to finish. */
    private static KeyManagerActivity keyScreenLogin(String email, String password) throws Exception {
        // CURRENT_TYPE is static, so it is set on every call to keep a value left by another
        // screen or test from changing what the key screen does.
        KeyManagerActivity.CURRENT_TYPE = KeyManagerActivity.MANAGE_TYPE.LOGIN_TYPE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyManagerActivity.class).putExtra(KeyManagerActivity.EXTRA_ACCOUNT, email);
        KeyManagerActivity key = Robolectric.buildActivity(KeyManagerActivity.class, intent).setup().get();
        ((EditText) key.findViewById(R.id.private_key_password_edittext)).setText(password);
        key.findViewById(R.id.private_key_choose_login).performClick();
        // The key login completes asynchronously; await polls until the screen finishes.
        KeyServerFixture.await(key::isFinishing);
        return key;
    }

    /** Draws the gestures on the gesture screen that the activity started and hands its result back. */
    private static void drawOnStarted(SetGestureActivity activity, int[]... gestures) {
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = shadow.getNextStartedActivity();
        // A real gesture screen is built from the intent the settings screen started, so it runs
        // in the mode that intent carries.
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class, intent).setup().get();
        for (int[] gesture : gestures) {
            GestureEditActivityTest.draw(edit, gesture);
        }
        // The gesture screen's own result code is handed back to the settings screen, which reacts
        // as it would to a real return.
        shadow.receiveResult(intent, shadowOf(edit).getResultCode(), null);
    }

    /** Safe settings open from the account's settings, default-encrypt goes on there, and an encrypted mail goes out. */
    private void assertKeyStillWorks(Account account) throws Exception {
        SafeSettingActivity safe = openSafeSettings(account);
        ((CheckBox) safe.findViewById(R.id.private_key_auto_login_check)).setChecked(true);
        MessageCompose.actionComposeIntent(safe, account, new String[] {"bob@example.com"});
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        // Tapping tv_done sends the mail; waitFor polls until the compose screen finishes, after
        // which GreenMail holds the recipient's copy.
        compose.findViewById(R.id.tv_done).performClick();
        GreenMailHelper.waitFor(compose::isFinishing);
        assertEquals("1.0", greenMail.getReceivedMessagesForDomain("bob@example.com")[0].getHeader("X-IBC-SecMail")[0]);
    }

    /** The account's security row opens safe settings, as it does when the stored key password opens its key. */
    private static SafeSettingActivity openSafeSettings(Account account) throws Exception {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.intentDisplaySetting(RuntimeEnvironment.getApplication(), account)).setup().get();
        // The safe settings screen is started asynchronously after the tap, so the started intent
        // is polled; the one-element array lets the lambda hand it out.
        settings.findViewById(R.id.account_setting_safe_layout).performClick();
        Intent[] started = new Intent[1];
        KeyServerFixture.await(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(SafeSettingActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(SafeSettingActivity.class, started[0]).setup().get();
    }

    @Test
    public void theKeyStillWorksAfterTheLockIsTurnedOn() throws Exception {
        Account account = keyLoginUnder("");
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.app_lock_check)).setChecked(true);
        // Turning the lock on draws the new gesture twice.
        drawOnStarted(activity, new int[] {1, 2, 5, 9}, new int[] {1, 2, 5, 9});
        assertTrue(preferences.getBooleanSetGesture());
        assertKeyStillWorks(account);
    }

    @Test
    public void theKeyStillWorksAfterTheGestureIsChanged() throws Exception {
        Account account = keyLoginUnder("1,2,3,6");
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        activity.findViewById(R.id.change_gesture_layout).performClick();
        // Changing the gesture draws the old one, then the new one twice.
        drawOnStarted(activity, new int[] {1, 2, 3, 6}, new int[] {7, 8, 9, 6}, new int[] {7, 8, 9, 6});
        assertEquals("7,8,9,6", K9.gestureInputCode);
        assertKeyStillWorks(account);
    }

    @Test
    public void theKeyStillWorksAfterTheLockIsTurnedOff() throws Exception {
        Account account = keyLoginUnder("1,2,3,6");
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.app_lock_check)).setChecked(false);
        // Turning the lock off clears the in-memory gesture, and the key must still open without
        // it.
        assertEquals("", K9.gestureInputCode);
        assertKeyStillWorks(account);
    }

    @Test
    public void everyKeyStillWorksAfterARestartAndAGestureChange() throws Exception {
        Account ann = keyLoginUnder("1,4,7,8");
        Account carl = keyLogin("carl@example.com", "secret2");
        // Logging the engine out and clearing RandomPass stands for a restart, so nothing left in
        // memory by the two logins carries into the gesture change.
        SecurityEngine.getInstance().Logout();
        CryptUtils.RandomPass = null;
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        activity.findViewById(R.id.change_gesture_layout).performClick();
        drawOnStarted(activity, new int[] {1, 4, 7, 8}, new int[] {3, 5, 7, 8}, new int[] {3, 5, 7, 8});
        // A third key logs in after the change, and the two keys logged in before it must still
        // open their safe settings.
        keyLogin("dan@example.com", "secret3");
        openSafeSettings(ann);
        openSafeSettings(carl);
    }

    @Test
    public void aKeyOnTheDeviceLogsInAgainWithTheServerPasswordAfterTheGestureIsForgotten() throws Exception {
        Account ann = keyLoginUnder("1,4,7,8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureForgetActivity.class)
                .putExtra(GestureForgetActivity.EXTRA_ACCOUNT, ann.getUuid());
        GestureForgetActivity forget = Robolectric.buildActivity(GestureForgetActivity.class, intent).setup().get();
        ((EditText) forget.findViewById(R.id.login_mail_password_edittext)).setText("secret");
        // The mail password passes, and the negative button clears the lock without starting a new
        // gesture.
        forget.findViewById(R.id.login_mail_valid_login).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The lock is cleared asynchronously; waitFor polls until the private key is gone.
        GreenMailHelper.waitFor(() -> preferences.getNewPrivateKey().isEmpty());
        // With the lock gone, logging the key in again with its key-server password must still
        // finish with RESULT_OK, and safe settings must open.
        assertEquals(Activity.RESULT_OK, shadowOf(keyScreenLogin("ann@example.com", "secret1")).getResultCode());
        openSafeSettings(ann);
    }
}
