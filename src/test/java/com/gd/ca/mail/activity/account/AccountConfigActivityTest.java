/*
 * Robolectric tests for adding and editing mail accounts. The add-account screen takes an email
 * and password and starts the server settings screen for a result. That screen checks its IMAP or
 * POP3 and SMTP settings against a local GreenMail server before it saves the account. Each test
 * starts GreenMail with user ann and a local address-book HTTP server holding Ann and Bob, and
 * stops both afterwards. The helpers depend on call order: logIn creates config,
 * saveAgainstGreenMail fills and submits it, and finishConfig hands config's result code back to
 * addAccount. Results are read from Preferences, the contact database, started intents and toasts.
 */
package com.gd.ca.mail.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.service.MailService;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.MainTabActivity;
import com.gd.ca.mail.activity.MineActivity;
import com.gd.ca.mail.async.AddressBookServer;
import com.gd.ca.mail.async.HttpRequest;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SortModel;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountConfigActivityTest {
    private GreenMail greenMail;
    private AddressBookServer addressBook;
    private Application app;
    /**
     * Add-account screen, built in setUp or rebuilt by a test from an intent; logIn and
     * finishConfig read the activities it started.
     */
    private AddMultiAccountActivity addAccount;
    /**
     * Server settings screen; null until logIn or a test builds it, and text() reads its fields.
     */
    private AccountConfigActivity config;

    @Before
    public void openAddAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        greenMail = GreenMailHelper.start();
        // The login name and password match what the tests type, so checks with "secret" pass and
        // checks with "wrong" are refused.
        greenMail.setUser("ann@example.com", "ann@example.com", "secret");
        addressBook = new AddressBookServer(0);
        // Ann's own address is also in the address book, which lets the first test show that it is
        // stored only once.
        addressBook.addContact("ann@example.com", "secret", "Ann", "ann@example.com");
        addressBook.addContact("ann@example.com", "secret", "Bob", "bob@example.com");
        addressBook.start();
        // Contact requests go to the port the local address-book server reports, so no outside
        // host is needed.
        HttpRequest.contactUrl = "http://%s:" + addressBook.getPort() + "/contacts";
        addAccount = Robolectric.setupActivity(AddMultiAccountActivity.class);
    }

    @After
    public void stopServers() {
        greenMail.stop();
        addressBook.stop();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    /** Logs in on the add-account screen and opens the server settings screen it starts. */
    private void logIn(String email, String password) {
        type(addAccount, R.id.add_account_email, email);
        type(addAccount, R.id.add_account_password, password);
        addAccount.findViewById(R.id.add_account_next).performClick();
        // peek leaves the started intent queued, so finishConfig can later take it with
        // getNextStartedActivityForResult and route the result back.
        config = Robolectric.buildActivity(AccountConfigActivity.class,
                shadowOf(addAccount).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Points the screen at GreenMail's IMAP and SMTP without SSL and saves. */
    private void saveAgainstGreenMail(String password) {
        ((CheckBox) config.findViewById(R.id.rec_switch_button)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.send_switch_button)).setChecked(false);
        // Both SSL switches are turned off first because unchecking them rewrites the ports; the
        // host and GreenMail's plain ports are then typed over those values.
        type(config, R.id.item_server_recv, "127.0.0.1");
        type(config, R.id.item_port_recv, String.valueOf(greenMail.getImap().getPort()));
        type(config, R.id.item_password_recv, password);
        type(config, R.id.item_server_send, "127.0.0.1");
        type(config, R.id.item_port_send, String.valueOf(greenMail.getSmtp().getPort()));
        type(config, R.id.item_password_send, password);
        // Done starts the server checks, and their outcome arrives later, so callers wait on
        // isFinishing or on a toast.
        config.findViewById(R.id.tv_done).performClick();
    }

    /** Hands the server settings screen's result back to the add-account screen. */
    private void finishConfig() {
        // Consumes the intent that logIn only peeked at and delivers config's result code with no
        // data.
        shadowOf(addAccount).receiveResult(shadowOf(addAccount).getNextStartedActivityForResult().intent,
                shadowOf(config).getResultCode(), null);
    }

    private List<String> contacts() {
        List<String> addresses = new ArrayList<String>();
        // Only the address column is requested; the first test compares the list in the order it
        // is returned.
        for (SortModel contact : ContactDbManager.getInstance(app).findAll(new String[] {ContactDbManager.address})) {
            addresses.add(contact.getEmail());
        }
        return addresses;
    }

    private String latestToast() throws InterruptedException {
        // Toasts from server checks arrive asynchronously, so this waits for one instead of
        // reading at once.
        GreenMailHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // Reset so that a later call waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return toast;
    }

    @Test
    public void addsTheAccountOnceBothServersPass() throws Exception {
        logIn("ann@example.com", "secret");
        // The screen opens prefilled from the login email, with IMAP on its SSL defaults: 993
        // incoming, 465 outgoing.
        assertEquals("ann@example.com", text(R.id.pref_server_account));
        assertEquals("imap.example.com", text(R.id.item_server_recv));
        assertEquals("993", text(R.id.item_port_recv));
        assertEquals("smtp.example.com", text(R.id.item_server_send));
        assertEquals("465", text(R.id.item_port_send));
        // Switching to POP3 swaps the receive host and sets its SSL port, 995.
        config.findViewById(R.id.btn_pop3).performClick();
        assertEquals("pop.example.com", text(R.id.item_server_recv));
        assertEquals("995", text(R.id.item_port_recv));
        ((CheckBox) config.findViewById(R.id.rec_switch_button)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.send_switch_button)).setChecked(false);
        // Turning SSL off moves both ports to their plain defaults: 110 for POP3 and 25 for SMTP.
        assertEquals("110", text(R.id.item_port_recv));
        assertEquals("25", text(R.id.item_port_send));
        // Switching back to IMAP restores 993; saveAgainstGreenMail then turns SSL off again and
        // types GreenMail's ports.
        config.findViewById(R.id.btn_imap).performClick();
        assertEquals("imap.example.com", text(R.id.item_server_recv));
        assertEquals("993", text(R.id.item_port_recv));

        saveAgainstGreenMail("secret");
        // The screen finishes only after both servers pass, so the test polls for that.
        GreenMailHelper.waitFor(() -> config.isFinishing());
        Preferences preferences = Preferences.getPreferences(app);
        // Exactly one account is saved, and both its name and its description are the email.
        assertEquals(1, preferences.getAccounts().size());
        Account account = preferences.getDefaultAccount();
        assertEquals("ann@example.com", account.getName());
        assertEquals("ann@example.com", account.getDescription());
        // Saving starts the mail service.
        assertEquals(MailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The own address, then the address book's new ones.
        GreenMailHelper.waitFor(() -> contacts().contains("bob@example.com"));
        // Ann appears only once even though the address book lists her too, and Bob follows her.
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), contacts());

        finishConfig();
        // Once the result is back, the add-account screen opens the main tabs, and the account
        // count that follows shows no duplicate was added.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(addAccount).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, preferences.getAccounts().size());
    }

    @Test
    public void theMineTabAddsASecondAccountThatItThenLists() throws Exception {
        // Seeds a first account, cy, so that saving Ann makes two.
        GreenMailHelper.addAccount(app, greenMail, "cy@example.com", "pw", com.fsck.k9.mail.ServerSettings.Type.IMAP);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        View row = mine.findViewById(R.id.settings_add_account);
        assertTrue(row.isShown());
        row.performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(AddMultiAccountActivity.class.getName(), intent.getComponent().getClassName());
        // The add-account screen is built from the Mine tab's own intent, replacing the one setUp
        // built.
        addAccount = Robolectric.buildActivity(AddMultiAccountActivity.class, intent).setup().get();
        logIn("ann@example.com", "secret");
        saveAgainstGreenMail("secret");
        GreenMailHelper.waitFor(() -> config.isFinishing());
        finishConfig();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(addAccount).getNextStartedActivity().getComponent().getClassName());

        // A freshly built Mine screen lists both accounts, and Ann, added last, is the second row.
        LinearLayout list = Robolectric.buildActivity(MineActivity.class).setup().get()
                .findViewById(R.id.settings_account_list);
        assertEquals(2, list.getChildCount());
        assertEquals("ann@example.com", ((TextView) list.getChildAt(1)
                .findViewById(R.id.add_account_mail_textview)).getText().toString());
        // accountUuids holds comma-separated UUIDs, so two entries give a split length of 2.
        assertEquals(2, app.getSharedPreferences("k9_preferences", 0).getString("accountUuids", "").split(",").length);
    }

    @Test
    public void badEmailExistingAccountEmptyPortAndRefusedLoginEndInTheirToastAndBackDropsTheCheck() throws Exception {
        // A string that is not an email address is refused on the first screen with its own toast.
        type(addAccount, R.id.add_account_email, "not an email");
        addAccount.findViewById(R.id.add_account_next).performClick();
        assertEquals(app.getString(R.string.toast_check_email_address), latestToast());

        logIn("ann@example.com", "secret");
        // The settings screen checks the account email again on Done; "ann@" has no domain.
        type(config, R.id.pref_server_account, "ann@");
        config.findViewById(R.id.tv_done).performClick();
        assertEquals(app.getString(R.string.toast_check_email_address), latestToast());

        type(config, R.id.pref_server_account, "ann@example.com");
        // An empty incoming port fails with a toast beginning "Invalid setting".
        type(config, R.id.item_port_recv, "");
        config.findViewById(R.id.tv_done).performClick();
        assertTrue(latestToast().startsWith("Invalid setting"));

        // cy is added after the screen opened, so the duplicate check happens on Done, not when
        // the screen is built.
        GreenMailHelper.addAccount(app, greenMail, "cy@example.com", "pw", com.fsck.k9.mail.ServerSettings.Type.IMAP);
        type(config, R.id.pref_server_account, "cy@example.com");
        type(config, R.id.item_port_recv, "993");
        config.findViewById(R.id.tv_done).performClick();
        assertEquals(app.getString(R.string.toast_account_exists), latestToast());

        type(config, R.id.pref_server_account, "ann@example.com");
        // Otherwise valid settings with a password GreenMail refuses end in a "Server check
        // failed" toast.
        saveAgainstGreenMail("wrong");
        assertTrue(latestToast().startsWith("Server check failed"));

        // Back on the check's dialog drops the check and its account.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        type(config, R.id.item_port_recv, String.valueOf(silent.getLocalPort()));
        config.findViewById(R.id.tv_done).performClick();
        // Runs posted work so that the check's dialog is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sends a full Back press, key down and then key up, to the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // Closing the socket ends the pending check; the sleep and idle give it time to post any
        // toast, and none may appear.
        silent.close();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only cy remains, because Ann's account, created for the dropped check, is gone.
        finishConfig();
        assertEquals(1, Preferences.getPreferences(app).getAccounts().size());
        assertEquals("cy@example.com", Preferences.getPreferences(app).getAccounts().get(0).getEmail());
    }

    @Test
    public void anAccountStaysWhileItsReplacementFailsAndOneWithNoUsernameOpens() throws Exception {
        // There are two saved accounts, and the screen is opened to edit cy.
        Account cy = GreenMailHelper.addAccount(app, greenMail, "cy@example.com", "pw", com.fsck.k9.mail.ServerSettings.Type.IMAP);
        GreenMailHelper.addAccount(app, greenMail, "dan@example.com", "pw", com.fsck.k9.mail.ServerSettings.Type.IMAP);
        // Opens the settings screen for cy through addAccount so that its started intent can be
        // read.
        AccountConfigActivity.actionConfigAccountSettings(addAccount, cy, false);
        config = Robolectric.buildActivity(AccountConfigActivity.class,
                shadowOf(addAccount).getNextStartedActivityForResult().intent).setup().get();
        // Renaming cy to dan, another existing account, is refused as a duplicate.
        type(config, R.id.pref_server_account, "dan@example.com");
        config.findViewById(R.id.tv_done).performClick();
        assertEquals(app.getString(R.string.toast_account_exists), latestToast());
        type(config, R.id.pref_server_account, "cy@example.com");
        saveAgainstGreenMail("wrong");
        assertTrue(latestToast().startsWith("Server check failed"));
        // With the send port empty the toast reads "Invalid setting" and the dialog is closed.
        type(config, R.id.item_port_send, "");
        config.findViewById(R.id.tv_done).performClick();
        assertTrue(latestToast().startsWith("Invalid setting"));
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed saves leave both accounts in place and cy's UUID in the stored list.
        assertEquals(2, Preferences.getPreferences(app).getAccounts().size());
        assertTrue(app.getSharedPreferences("k9_preferences", 0).getString("accountUuids", "").contains(cy.getUuid()));

        // A store URI with a host only and no user; the screen still builds, and its
        // receive-server field reads "imap.".
        cy.setStoreUri("imap://mail.example.com");
        AccountConfigActivity.actionConfigAccountSettings(addAccount, cy, false);
        config = Robolectric.buildActivity(AccountConfigActivity.class,
                shadowOf(addAccount).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("imap.", text(R.id.item_server_recv));
    }
}
