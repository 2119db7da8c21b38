/*
 * Checks AccountCreator's static defaults: the port chosen by server type and connection security,
 * and the delete policy chosen by type.
 */
package com.fsck.k9.account;

import static org.junit.Assert.assertEquals;

import com.fsck.k9.Account;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings.Type;

import org.junit.Test;

public class AccountCreatorTest {

    @Test
    public void defaultPortsFollowTypeAndSecurity() {
        // Plain connections use the unencrypted ports and SSL/TLS the implicit-TLS ones: IMAP
        // 143/993, POP3 110/995, SMTP 25/465.
        assertEquals(143, AccountCreator.getDefaultPort(ConnectionSecurity.NONE, Type.IMAP));
        assertEquals(993, AccountCreator.getDefaultPort(ConnectionSecurity.SSL_TLS_REQUIRED, Type.IMAP));
        assertEquals(110, AccountCreator.getDefaultPort(ConnectionSecurity.NONE, Type.POP3));
        assertEquals(995, AccountCreator.getDefaultPort(ConnectionSecurity.SSL_TLS_REQUIRED, Type.POP3));
        assertEquals(25, AccountCreator.getDefaultPort(ConnectionSecurity.NONE, Type.SMTP));
        assertEquals(465, AccountCreator.getDefaultPort(ConnectionSecurity.SSL_TLS_REQUIRED, Type.SMTP));
    }

    @Test
    public void imapDeletesOnServerAndPop3Never() {
        // IMAP gets the on-delete policy, POP3 the never policy.
        assertEquals(Account.DELETE_POLICY_ON_DELETE, AccountCreator.getDefaultDeletePolicy(Type.IMAP));
        assertEquals(Account.DELETE_POLICY_NEVER, AccountCreator.getDefaultDeletePolicy(Type.POP3));
    }
}
