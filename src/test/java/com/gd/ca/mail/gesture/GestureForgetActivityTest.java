/*
 * Tests the screen that resets a forgotten gesture lock once the mail account's password is
 * re-entered. setUp saves an IMAP account and turns the lock on, storing a gesture, a temp pass
 * and a private key and setting the in-memory gesture. It then opens the screen for that account.
 * confirm types a password, taps the login button and returns the latest dialog. Either button of
 * that dialog clears all lock state; the positive one also opens the gesture editor, the negative
 * one does not.
 */
package com.gd.ca.mail.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.store.RemoteStore;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureForgetActivityTest {
    private Preferences preferences;
    private GestureForgetActivity activity;

    @Before
    public void setUp() {
        preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = preferences.newAccount();
        account.setEmail("user@localhost");
        // The test expects secret, the password in this store URI, to pass, and Secret, which
        // differs only in case, to fail.
        account.setStoreUri(RemoteStore.createStoreUri(new ServerSettings(ServerSettings.Type.IMAP,
                "localhost", 143, ConnectionSecurity.NONE, AuthType.PLAIN, "user@localhost", "secret", null)));
        account.save(preferences);
        preferences.setBooleanSetGesture(true);
        preferences.saveNewKeyGestureStr("1,2,3,6");
        preferences.saveNewTempPass("temp");
        preferences.saveNewPrivateKey("key");
        K9.gestureInputCode = "1,2,3,6";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureForgetActivity.class)
                .putExtra(GestureForgetActivity.EXTRA_ACCOUNT, account.getUuid());
        activity = Robolectric.buildActivity(GestureForgetActivity.class, intent).setup().get();
    }

    private AlertDialog confirm(String password) {
        ((EditText) activity.findViewById(R.id.login_mail_password_edittext)).setText(password);
        activity.findViewById(R.id.login_mail_valid_login).performClick();
        // getLatestDialog returns null when no dialog was shown, which is how a rejected password
        // shows up here.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void assertLockCleared() {
        // Idling lets the work that the dialog button posted finish before the cleared values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.getBooleanSetGesture());
        assertEquals("", preferences.getNewKeyGestureStr());
        assertEquals("", preferences.getNewTempPass());
        assertEquals("", preferences.getNewPrivateKey());
        // The in-memory gesture is cleared along with the stored lock state, and the screen
        // finishes with RESULT_OK.
        assertEquals("", K9.gestureInputCode);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mailPasswordAndOkayClearTheLockAndOpenTheSetMode() {
        // The account field is prefilled from the account passed in EXTRA_ACCOUNT.
        assertEquals("user@localhost",
                ((EditText) activity.findViewById(R.id.login_mail_account_edittext)).getText().toString());
        confirm("secret").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLockCleared();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with default 0, so this passes whether the mode is sent as 0 or not
        // sent at all.
        assertEquals(0, started.getIntExtra("edit_mode_str", 0));
    }

    @Test
    public void cancelClearsTheLockWithoutANewGesture() {
        confirm("secret").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertLockCleared();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordToastsAndKeepsTheLock() {
        // A wrong password shows a toast instead of a dialog and leaves the lock flag and private
        // key as they were.
        assertNull(confirm("Secret"));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.getBooleanSetGesture());
        assertEquals("key", preferences.getNewPrivateKey());
    }
}
