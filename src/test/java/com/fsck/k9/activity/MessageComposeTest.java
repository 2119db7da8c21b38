/*
 * End-to-end compose tests against an in-process GreenMail server. Setup starts the server, adds
 * Ann's IMAP account pointing at it and creates Bob's user. It then opens MessageCompose through
 * actionComposeIntent addressed to Bob and fills in the subject and body; teardown stops the
 * server. Each test sends by clicking tv_done and waits through GreenMailHelper.waitFor for the
 * activity to finish or a toast to appear. It then inspects what the server received: plain
 * delivery, recipients picked in ContactActivity, default encryption through SecurityEngine, and a
 * failed send.
 */
package com.fsck.k9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.ContactActivity;
import com.gd.ca.mail.activity.ContactActivityTest;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {
    private GreenMail greenMail;
    private Account account;
    private MessageCompose activity;

    @Before
    public void composeToBob() {
        greenMail = GreenMailHelper.start();
        Application app = RuntimeEnvironment.getApplication();
        account = GreenMailHelper.addAccount(app, greenMail, "ann@example.com", "secret", ServerSettings.Type.IMAP);
        // Gives Bob a user on the server, so mail sent to him has somewhere to arrive.
        greenMail.setUser("bob@example.com", "bob@example.com", "bobpass");
        Activity caller = Robolectric.setupActivity(Activity.class);
        MessageCompose.actionComposeIntent(caller, account, new String[] {new Address("bob@example.com", "Bob").toString()});
        // The caller only records the intent it started; that intent then builds the compose
        // activity, so the same extras reach it as on a device.
        activity = Robolectric.buildActivity(MessageCompose.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.compose_subject)).setText("Hi");
        ((EditText) activity.findViewById(R.id.compose_body)).setText("See you");
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    @Test
    public void sendDeliversToTheRecipientThroughTheAccountsServer() throws Exception {
        // The To field shows the address with its display name quoted.
        assertEquals("\"Bob\" <bob@example.com>", ((EditText) activity.findViewById(R.id.compose_to)).getText().toString());
        activity.findViewById(R.id.tv_done).performClick();
        // The send does not complete on the test thread; the activity finishing marks that it is
        // done.
        GreenMailHelper.waitFor(() -> activity.isFinishing());
        MimeMessage[] received = greenMail.getReceivedMessagesForDomain("bob@example.com");
        assertEquals(1, received.length);
        assertEquals("Hi", received[0].getSubject());
        assertEquals("ann@example.com", ((InternetAddress) received[0].getFrom()[0]).getAddress());
        // startsWith, so text added after the body does not fail the check.
        assertTrue(((String) received[0].getContent()).startsWith("See you"));
    }

    @Test
    public void twoPickedContactsAreAddedToToAndBothReceiveTheMail() throws Exception {
        ContactActivityTest.addContact("Carol", "carol@example.com");
        ContactActivityTest.addContact("Dave", "dave@example.com");
        activity.findViewById(R.id.compose_contacts).performClick();
        // The contacts button starts the picker; its intent is captured to build ContactActivity
        // and later to route the result back.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        // Contacts load asynchronously, and their rows exist only after waitForLoad.
        ContactActivityTest.waitForLoad(contacts);
        // The list is the first child of the contact_select_list container.
        ListView list = (ListView) ((ViewGroup) contacts.findViewById(R.id.contact_select_list)).getChildAt(0);
        // Positions 0 and 1 are Carol and Dave, in the list's sorted order.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        contacts.findViewById(R.id.tv_done).performClick();
        // The picker's result code and intent are handed to compose as onActivityResult would
        // receive them.
        shadowOf(activity).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // Picked contacts are appended after Bob, separated by ", ".
        assertEquals("\"Bob\" <bob@example.com>, \"Carol\" <carol@example.com>, \"Dave\" <dave@example.com>",
                ((EditText) activity.findViewById(R.id.compose_to)).getText().toString());
        activity.findViewById(R.id.tv_done).performClick();
        GreenMailHelper.waitFor(() -> activity.isFinishing());
        ImapHostManager mailboxes = greenMail.getManagers().getImapHostManager();
        // Each picked recipient's inbox holds exactly one message.
        assertEquals(1, mailboxes.getInbox(greenMail.getUserManager().getUserByEmail("carol@example.com")).getMessageCount());
        assertEquals(1, mailboxes.getInbox(greenMail.getUserManager().getUserByEmail("dave@example.com")).getMessageCount());
    }

    @Test
    public void withDefaultEncryptTheMailGoesOutEncrypted() throws Exception {
        KeyServerFixture.seed(RuntimeEnvironment.getApplication(), "user 127.0.0.1 ann@example.com keypass");
        SecurityEngine engine = SecurityEngine.getInstance();
        engine.SetIBCServer("127.0.0.1");
        engine.DownloadPrivateKey("ann@example.com", "keypass", "", 0, 0, "", "");
        // Logout sits in finally so the engine's session ends even if sending fails.
        try {
            account.setIsDefaultEncrypt(true);
            activity.findViewById(R.id.tv_done).performClick();
            GreenMailHelper.waitFor(() -> activity.isFinishing());
        } finally {
            engine.Logout();
        }
        MimeMessage received = greenMail.getReceivedMessagesForDomain("bob@example.com")[0];
        // The X-IBC-SecMail header with value 1.0 marks the mail as encrypted; the subject stays
        // readable, but the body text must not appear anywhere in the raw message.
        assertEquals("1.0", received.getHeader("X-IBC-SecMail")[0]);
        assertEquals("Hi", received.getSubject());
        assertFalse(GreenMailUtil.getWholeMessage(received).contains("See you"));
    }

    @Test
    public void aSendErrorIsAToast() throws Exception {
        // Stopping the server makes the send fail.
        greenMail.stop();
        activity.findViewById(R.id.tv_done).performClick();
        GreenMailHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sending failed"));
        // After the failure the compose activity does not finish.
        assertFalse(activity.isFinishing());
    }
}
