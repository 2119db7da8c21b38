package com.fsck.k9.account;

import com.fsck.k9.Account;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings;

/**
 * Defaults for a new account's servers.
 */
public class AccountCreator {

    /**
     * IMAP 143/993, POP3 110/995, SMTP 25/465 for no security and SSL/TLS.
     */
    public static int getDefaultPort(ConnectionSecurity securityType, ServerSettings.Type storeType) {
        return securityType == ConnectionSecurity.SSL_TLS_REQUIRED ? storeType.defaultTlsPort : storeType.defaultPort;
    }

    /**
     * IMAP deletes on the server what is deleted here; POP3 leaves the server's copy.
     */
    public static int getDefaultDeletePolicy(ServerSettings.Type type) {
        return type == ServerSettings.Type.IMAP ? Account.DELETE_POLICY_ON_DELETE : Account.DELETE_POLICY_NEVER;
    }
}
