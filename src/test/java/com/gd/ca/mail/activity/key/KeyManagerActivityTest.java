/*
 * Robolectric tests for the private-key screen in login mode, run against KeyServerFixture. Before
 * each test the fixture seeds a registry file with user ann and password secret1 and creates ann's
 * account. Each test opens the screen, with the account email as an extra or without one, types a
 * password and clicks login. It then waits for the screen to finish, a toast, or a started intent.
 * Results are checked through the result intent, the stored key password, the SecurityEngine
 * singleton and the registry file.
 */
package com.gd.ca.mail.activity.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.crypt.CryptUtils;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerActivityTest {
    private Application app;
    private Account account;
    /**
     * The file the fixture seeded; unknownUserIsRegisteredAndTold reads it back to find the new
     * user.
     */
    private File registry;

    @Before
    public void seedServerAndAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        registry = KeyServerFixture.seed(app, "user 127.0.0.1 ann@example.com secret1");
        account = KeyServerFixture.account(app, "ann@example.com");
        // CURRENT_TYPE is static and outlives each test, so it is set to login mode every time.
        KeyManagerActivity.CURRENT_TYPE = KeyManagerActivity.MANAGE_TYPE.LOGIN_TYPE;
    }

    private KeyManagerActivity open(String email) {
        Intent intent = new Intent(app, KeyManagerActivity.class);
        // Without an email no extra is added, and the test types the address into the screen
        // instead.
        if (email != null) {
            intent.putExtra(KeyManagerActivity.EXTRA_ACCOUNT, email);
        }
        return Robolectric.buildActivity(KeyManagerActivity.class, intent).setup().get();
    }

    private void login(KeyManagerActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.private_key_password_edittext)).setText(password);
        activity.findViewById(R.id.private_key_choose_login).performClick();
    }

    @Test
    public void loginDownloadsTheKeyAndStoresItsProtectedPassword() throws Exception {
        final KeyManagerActivity activity = open("ann@example.com");
        login(activity, "secret1");
        KeyServerFixture.await(activity::isFinishing);

        // Success returns RESULT_OK with the typed password as EXTRA_ACCOUNT_PASS.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("secret1", shadowOf(activity).getResultIntent().getStringExtra(KeyManagerActivity.EXTRA_ACCOUNT_PASS));
        // The stored private-key password is decrypted with the gesture code.
        String keyPass = CryptUtils.decryptPass(app, Preferences.getPreferences(app).getNewPrivateKey(), K9.gestureInputCode);
        // Logging out and then logging in with the decrypted password proves it opens the device
        // key, while the typed password is refused with the status asserted next.
        SecurityEngine.getInstance().Logout();
        SecurityEngine.getInstance().LoginLocalDevice(1, "ann@example.com", keyPass);
        KeyServerFixture.assertStatus(-2002, () -> SecurityEngine.getInstance().LoginLocalDevice(1, "ann@example.com", "secret1"));
    }

    @Test
    public void wrongPasswordToastsTheEngineText() throws Exception {
        KeyManagerActivity activity = open("ann@example.com");
        login(activity, "wrong");
        KeyServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the engine's own error text, and the screen stays open.
        assertEquals("Wrong user password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownUserIsRegisteredAndTold() throws Exception {
        KeyManagerActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.login_private_key_edittext)).setText("bob@example.com");
        login(activity, "bobpass");
        KeyServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.user_does_not_exist), ShadowToast.getTextOfLatestToast());
        // The fixture's registry gains a line for the new user in the same format as the seed.
        assertTrue(KeyServerFixture.registry(registry).contains("user 127.0.0.1 bob@example.com bobpass"));
    }

    @Test
    public void forgotPasswordOpensTheLinkOrToasts() {
        KeyManagerActivity activity = open("ann@example.com");
        activity.findViewById(R.id.private_key_forget_password).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is the configured address with the email appended.
        assertEquals(K9.forgetPassAddress + "ann@example.com", link.getDataString());

        String address = K9.forgetPassAddress;
        // With no address set, a toast replaces the link; the address is restored before the
        // assertion.
        K9.forgetPassAddress = "";
        activity.findViewById(R.id.private_key_forget_password).performClick();
        K9.forgetPassAddress = address;
        assertEquals(app.getString(R.string.can_not_find_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAddressRowOpensTheKeyServerScreenForTheAccount() {
        // canRegister is static; false hides the server-address row entirely, and true shows it.
        K9.canRegister = false;
        assertEquals(android.view.View.GONE, open("ann@example.com").findViewById(R.id.private_key_server_address).getVisibility());
        K9.canRegister = true;
        KeyManagerActivity activity = open("ann@example.com");
        activity.findViewById(R.id.private_key_server_address).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerAddressActivity.class.getName(), next.getComponent().getClassName());
        // The account is passed on by its UUID.
        assertEquals(account.getUuid(), next.getStringExtra(ServerAddressActivity.ACCOUNT_UUID_STRING));
    }
}
