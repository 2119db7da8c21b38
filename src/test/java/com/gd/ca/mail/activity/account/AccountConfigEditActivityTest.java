/*
 * Robolectric tests for the screen that edits an existing account's server settings, opened on a
 * POP3 account that GreenMailHelper registers against a local GreenMail. The fields are read back
 * to check they are filled from the account's stored URIs, then Done is clicked to check both
 * servers. The stored store URI is read directly from the k9_preferences file, so a save, or the
 * lack of one, can be compared exactly. GreenMail is stopped after each test.
 */
package com.gd.ca.mail.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.store.RemoteStore;
import com.gd.ca.mail.R;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountConfigEditActivityTest {
    private GreenMail greenMail;
    private Application app;
    private Account account;
    private AccountConfigEditActivity activity;

    @Before
    public void openOnAPop3Account() {
        greenMail = GreenMailHelper.start();
        app = RuntimeEnvironment.getApplication();
        account = GreenMailHelper.addAccount(app, greenMail, "ann@example.com", "secret", ServerSettings.Type.POP3);
        // The intent comes from the screen's own factory method, so the account is passed in the
        // form the screen expects.
        activity = Robolectric.buildActivity(AccountConfigEditActivity.class,
                AccountConfigEditActivity.intentActionAccountEditSettings(app, account)).setup().get();
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw saved store URI, or null if nothing is stored under the account's UUID key.
     */
    private String savedStoreUri() {
        return app.getSharedPreferences("k9_preferences", 0).getString(account.getUuid() + ".storeUri", null);
    }

    @Test
    public void fillsTheFieldsFromTheUrisAndSaveChecksBothSidesAndSaves() throws Exception {
        assertEquals("ann@example.com", text(R.id.pref_server_account));
        // The receive header follows the store type, here POP.
        assertEquals(app.getString(R.string.POP_receiving_server), text(R.id.tv_recv_config));
        assertEquals("127.0.0.1", text(R.id.item_server_recv));
        assertEquals(String.valueOf(greenMail.getPop3().getPort()), text(R.id.item_port_recv));
        assertEquals(String.valueOf(greenMail.getSmtp().getPort()), text(R.id.item_port_send));
        // The stored password is shown in the outgoing field.
        assertEquals("secret", text(R.id.item_password_send));

        // GreenMail's password is changed first, so only the new password can pass both checks.
        greenMail.setUser("ann@example.com", "ann@example.com", "newpass");
        ((EditText) activity.findViewById(R.id.item_password_recv)).setText("newpass");
        ((EditText) activity.findViewById(R.id.item_password_send)).setText("newpass");
        activity.findViewById(R.id.tv_done).performClick();
        GreenMailHelper.waitFor(() -> activity.isFinishing());
        // Decoding the saved URI shows the new password was stored and the type stayed POP3.
        ServerSettings saved = RemoteStore.decodeStoreUri(savedStoreUri());
        assertEquals("newpass", saved.password);
        assertEquals(ServerSettings.Type.POP3, saved.type);
        // The edited account is still the default.
        assertEquals(account, Preferences.getPreferences(app).getDefaultAccount());
    }

    @Test
    public void aRefusedLoginIsAToastAndSavesNothing() throws Exception {
        // Snapshot taken before the refused save; it must be identical afterwards.
        String before = savedStoreUri();
        ((EditText) activity.findViewById(R.id.item_password_recv)).setText("wrong");
        activity.findViewById(R.id.tv_done).performClick();
        GreenMailHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server check failed"));
        // A refused login keeps the screen open.
        assertFalse(activity.isFinishing());
        assertEquals(before, savedStoreUri());
    }

    @Test
    public void anEmptyIncomingOrOutgoingPortIsAToastAndClosesTheDialog() throws Exception {
        ((EditText) activity.findViewById(R.id.item_port_recv)).setText("");
        activity.findViewById(R.id.tv_done).performClick();
        // With the incoming port empty, one main-looper idle is enough for both the toast and the
        // dialog closing.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid setting"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.item_port_recv)).setText(String.valueOf(greenMail.getPop3().getPort()));
        ((EditText) activity.findViewById(R.id.item_port_send)).setText("");
        activity.findViewById(R.id.tv_done).performClick();
        // With the incoming port valid the toast comes later, so the test waits for it.
        GreenMailHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid setting"));
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open after the failed check.
        assertFalse(activity.isFinishing());
    }
}
