package com.fsck.k9.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.store.RemoteStore;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * For tests: GreenMail with SMTP, POP3 and IMAP on free loopback ports, accounts that use it, and
 * a wait for work done on background threads.
 */
public final class GreenMailHelper {
    private GreenMailHelper() {
    }

    public static GreenMail start() {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)}));
        greenMail.start();
        return greenMail;
    }

    /** Makes the user in GreenMail and a saved account reading it by the given type, without SSL. */
    public static Account addAccount(Context context, GreenMail greenMail, String email, String password,
            ServerSettings.Type type) {
        greenMail.setUser(email, email, password);
        Preferences preferences = Preferences.getPreferences(context);
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.setName(email);
        account.setDescription(email);
        account.setmEmailPass(password);
        int port = (type == ServerSettings.Type.IMAP ? greenMail.getImap() : greenMail.getPop3()).getPort();
        account.setStoreUri(RemoteStore.createStoreUri(new ServerSettings(type, "127.0.0.1", port,
                ConnectionSecurity.NONE, AuthType.PLAIN, email, password, null)));
        account.setTransportUri(Transport.createTransportUri(new ServerSettings(ServerSettings.Type.SMTP, "127.0.0.1",
                greenMail.getSmtp().getPort(), ConnectionSecurity.NONE, AuthType.PLAIN, email, password, null)));
        account.save(preferences);
        return account;
    }

    /** Puts a mail from the sender, sent at the given time, into the user's inbox. */
    public static void deliver(GreenMail greenMail, String to, String from, String subject, Date sent)
            throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(jakarta.mail.Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject);
        message.setText("Hello");
        message.setSentDate(sent);
        greenMail.getUserManager().getUserByEmail(to).deliver(message);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
