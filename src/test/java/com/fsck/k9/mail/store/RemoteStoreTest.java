package com.fsck.k9.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.internet.MimeMessage;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteStoreTest {
    private GreenMail greenMail;

    @Before
    public void startServer() {
        greenMail = GreenMailHelper.start();
        greenMail.setUser("ann@example.com", "ann@example.com", "secret");
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    @Test
    public void urisRoundTripIncludingWhatTheConfigScreenRebuilds() throws Exception {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("autoDetectNamespace", "true");
        extra.put("pathPrefix", "");
        ServerSettings imap = new ServerSettings(ServerSettings.Type.IMAP, "imap.example.com", 993,
                ConnectionSecurity.SSL_TLS_REQUIRED, AuthType.PLAIN, "ann@example.com", "p:a%s+s w@rd", null, extra);
        ServerSettings decoded = RemoteStore.decodeStoreUri(RemoteStore.createStoreUri(imap));
        assertEquals(ServerSettings.Type.IMAP, decoded.type);
        assertEquals("imap.example.com", decoded.host);
        assertEquals(993, decoded.port);
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, decoded.connectionSecurity);
        assertEquals(AuthType.PLAIN, decoded.authenticationType);
        assertEquals("ann@example.com", decoded.username);
        assertEquals("p:a%s+s w@rd", decoded.password);
        assertEquals(extra, decoded.extra);

        ServerSettings smtp = new ServerSettings(ServerSettings.Type.SMTP, "smtp.example.com", -1,
                ConnectionSecurity.NONE, AuthType.PLAIN, "ann@example.com", "secret", null);
        String smtpUri = Transport.createTransportUri(smtp);
        decoded = Transport.decodeTransportUri(smtpUri);
        assertEquals(ServerSettings.Type.SMTP, decoded.type);
        assertEquals(-1, decoded.port);
        assertEquals(ConnectionSecurity.NONE, decoded.connectionSecurity);
        assertTrue(decoded.extra.isEmpty());

        // AccountConfigActivity.setupStoreAndSmtpTransport rebuilds a URI this way.
        URI old = new URI(smtpUri);
        decoded = Transport.decodeTransportUri(new URI("smtp+ssl+", old.getUserInfo(), old.getHost(), 465,
                null, null, null).toString());
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, decoded.connectionSecurity);
        assertEquals(465, decoded.port);
        assertEquals("secret", decoded.password);
    }

    @Test
    public void checksLogInAndRefuseAWrongPassword() throws Exception {
        for (ServerSettings.Type type : new ServerSettings.Type[] {ServerSettings.Type.IMAP, ServerSettings.Type.POP3}) {
            new RemoteStore(GreenMailHelper.settings(greenMail, type, "ann@example.com", "secret")).checkSettings();
            try {
                new RemoteStore(GreenMailHelper.settings(greenMail, type, "ann@example.com", "wrong")).checkSettings();
                fail(type + " took a wrong password");
            } catch (MessagingException expected) {
            }
        }
        new Transport(GreenMailHelper.settings(greenMail, ServerSettings.Type.SMTP, "ann@example.com", "secret"))
                .checkSettings();
        assertTrue(new RemoteStore(GreenMailHelper.settings(greenMail, ServerSettings.Type.IMAP, "a", "b")).isPushCapable());
        assertFalse(new RemoteStore(GreenMailHelper.settings(greenMail, ServerSettings.Type.POP3, "a", "b")).isPushCapable());
    }

    @Test
    public void newMessagesLeaveOutKnownUids() throws Exception {
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "One", new Date());
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Two", new Date());
        for (ServerSettings.Type type : new ServerSettings.Type[] {ServerSettings.Type.IMAP, ServerSettings.Type.POP3}) {
            RemoteStore store = new RemoteStore(GreenMailHelper.settings(greenMail, type, "ann@example.com", "secret"));
            Map<String, MimeMessage> all = store.getNewMessages("INBOX", Collections.<String>emptySet());
            assertEquals(2, all.size());
            String first = all.keySet().iterator().next();
            Map<String, MimeMessage> rest = store.getNewMessages("INBOX", Collections.singleton(first));
            assertEquals(1, rest.size());
            assertEquals("Two", rest.values().iterator().next().getMessage().getSubject());
        }
    }
}
