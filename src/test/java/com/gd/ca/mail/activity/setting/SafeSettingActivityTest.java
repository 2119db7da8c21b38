/*
 * Tests the security settings built around a device key, against a key server fixture seeded with
 * one user record and an account for that email. loginKey rebuilds the state key setup leaves: the
 * engine server is set, the device is logged in with the password, and the result of
 * CryptUtils.changePass is saved as the new private key. The tests cover four cases: the safe row
 * choosing between key setup and security settings, a screen closing when its account is gone, the
 * change-password submit rule and server update, and default encryption plus key deletion behind a
 * confirmation dialog.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.key.ChangePassActivity;
import com.gd.ca.mail.activity.key.KeyManagerActivity;
import com.gd.ca.mail.crypt.CryptUtils;
import com.velrolor.GlobalSecurityEngine;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;
import com.velrolor.UKeyManageInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SafeSettingActivityTest {
    private Application app;
    private Account account;
    /**
     * Registry file written by the fixture; the password-change test reads it back to find the new
     * record.
     */
    private File registry;
    /**
     * Last intent found by nextStarted, kept so a test can build the next activity from it.
     */
    private Intent started;

    @Before
    public void seedServerAndAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        registry = KeyServerFixture.seed(app, "user 127.0.0.1 ann@example.com secret1");
        account = KeyServerFixture.account(app, "ann@example.com");
    }

    /** What KeyManagerActivity leaves behind: the key on the device, its password protected and stored. */
    private void loginKey() throws Exception {
        GlobalSecurityEngine.getInstance().setIBCServer("127.0.0.1");
        UKeyManageInterface.getInstance().loginLocalDevice("ann@example.com", "secret1");
        Preferences.getPreferences(app).saveNewPrivateKey(CryptUtils.changePass(app, "secret1", K9.gestureInputCode));
    }

    private Object storedDefaultEncrypt() {
        return app.getSharedPreferences("k9_preferences", 0).getAll().get(account.getUuid() + ".defaultEncrypt");
    }

    private SafeSettingActivity open() {
        return Robolectric.buildActivity(SafeSettingActivity.class, SafeSettingActivity.intentDisplaySafeSetting(app, account)).setup().get();
    }

    private String nextStarted(Activity from) throws Exception {
        // Polls through the fixture until the activity has started something, because the start
        // can come after the click returns; the intent is kept in started.
        KeyServerFixture.await(() -> (started = shadowOf(from).getNextStartedActivity()) != null);
        return started.getComponent().getClassName();
    }

    @Test
    public void safeRowNeedsAnEngineLoginWithTheStoredKeyPassword() throws Exception {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.intentDisplaySetting(app, account)).setup().get();
        settings.findViewById(R.id.account_setting_safe_layout).performClick();
        // This click happens before any key login, so the row must lead to key setup.
        assertEquals(KeyManagerActivity.class.getName(), nextStarted(settings));

        loginKey();
        UKeyManageInterface.getInstance().logoutDevice();
        // The key was stored, then the device was logged out, so the row must log the engine back
        // in before it opens security settings; IsUserLogined below confirms the login.
        settings.findViewById(R.id.account_setting_safe_layout).performClick();
        assertEquals(SafeSettingActivity.class.getName(), nextStarted(settings));
        assertTrue(SecurityEngine.getInstance().IsUserLogined("ann@example.com"));
    }

    @Test
    public void anAccountRemovedMeanwhileClosesTheScreen() {
        Intent intent = SafeSettingActivity.intentDisplaySafeSetting(app, account);
        Preferences.getPreferences(app).deleteAccount(account);
        // The intent is built while the account exists, and the account is deleted before the
        // screen starts, so the screen must finish as it starts.
        assertTrue(Robolectric.buildActivity(SafeSettingActivity.class, intent).setup().get().isFinishing());
    }

    /** Fills the three fields; answers whether submit is enabled. */
    private boolean fill(ChangePassActivity change, String old, String password, String repeat) {
        ((EditText) change.findViewById(R.id.private_key_old_password_edittext)).setText(old);
        ((EditText) change.findViewById(R.id.private_key_new_password_edittext)).setText(password);
        ((EditText) change.findViewById(R.id.private_key_repeat_password_edittext)).setText(repeat);
        // Enablement is read only after all three fields are set, because the rule depends on all
        // of them.
        return change.findViewById(R.id.private_key_change_pass_submit).isEnabled();
    }

    @Test
    public void changePasswordEnablesSubmitByItsRuleAndChangesTheServerPassword() throws Exception {
        loginKey();
        SafeSettingActivity safe = open();
        safe.findViewById(R.id.account_change_safe_pass_layout).performClick();
        assertEquals(ChangePassActivity.class.getName(), nextStarted(safe));
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, started).setup().get();
        // A repeat that differs from the new password keeps submit off.
        assertFalse(fill(change, "secret1", "secret2", "secret"));
        // The five-character old password 12345 keeps submit off.
        assertFalse(fill(change, "12345", "secret2", "secret2"));
        // The eight-character badpass1 turns submit on; only the server rejects it, with the toast
        // below.
        assertTrue(fill(change, "badpass1", "secret2", "secret2"));
        change.findViewById(R.id.private_key_change_pass_submit).performClick();
        assertEquals("Wrong user password", ShadowToast.getTextOfLatestToast());
        assertTrue(fill(change, "secret1", "secret2", "secret2"));
        change.findViewById(R.id.private_key_change_pass_submit).performClick();
        assertEquals(app.getString(R.string.toast_password_reset_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The fixture registry must now hold the same user record with the new password.
        assertTrue(KeyServerFixture.registry(registry).contains("user 127.0.0.1 ann@example.com secret2"));
    }

    @Test
    public void defaultEncryptIsSavedAndTheKeyGoesOnlyAfterConfirmation() throws Exception {
        loginKey();
        account.setIsDefaultEncrypt(true);
        // Saved before opening so the box starts checked from the stored value.
        account.save(Preferences.getPreferences(app));
        SafeSettingActivity safe = open();
        CheckBox encrypt = safe.findViewById(R.id.private_key_auto_login_check);
        assertTrue(encrypt.isChecked());
        encrypt.setChecked(false);
        // Unchecking writes false at once; the raw value is read, so a missing key (null) would
        // also fail.
        assertEquals(false, storedDefaultEncrypt());
        // Checked again so the later key deletion can be shown to turn it back off.
        encrypt.setChecked(true);

        safe.findViewById(R.id.account_delete_safe_engine_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No assertion wraps this call; its completing is the check that the key survived the
        // cancelled dialog.
        UKeyManageInterface.getInstance().getPrivateInfo("ann@example.com");
        assertFalse(safe.isFinishing());

        safe.findViewById(R.id.account_delete_safe_engine_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(safe.isFinishing());
        assertEquals(false, storedDefaultEncrypt());
        // After confirmation the key lookup must end with status -2003, as checked by the fixture.
        KeyServerFixture.assertStatus(-2003, () -> UKeyManageInterface.getInstance().getPrivateInfo("ann@example.com"));
    }
}
