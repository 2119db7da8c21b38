/*
 * Checks that server settings survive conversion to a store or transport URI and back. An IMAP
 * setting with SSL, extra keys and a password full of URI-special characters must decode field for
 * field. An SMTP setting without a port must keep -1 and no extras. A URI rebuilt with another
 * scheme and port must still decode.
 */
package com.fsck.k9.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;

import org.junit.Test;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class RemoteStoreTest {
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
        // The extras must come back as an equal map, key for key.
        assertEquals(extra, decoded.extra);

        // Port -1 is java.net.URI's value for no port, and the assertion below requires the
        // decoder to keep it.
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
        // The seven-argument URI constructor re-quotes the user info that getUserInfo had decoded,
        // so the password decodes unchanged, and the scheme alone must select SSL/TLS.
        decoded = Transport.decodeTransportUri(new URI("smtp+ssl+", old.getUserInfo(), old.getHost(), 465,
                null, null, null).toString());
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, decoded.connectionSecurity);
        assertEquals(465, decoded.port);
        assertEquals("secret", decoded.password);
    }
}
