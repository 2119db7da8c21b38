package com.fsck.k9.mail;

/**
 * Whether a server connection is plain or wrapped in SSL/TLS from the start.
 */
public enum ConnectionSecurity {
    NONE,
    SSL_TLS_REQUIRED
}
