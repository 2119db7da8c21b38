package com.fsck.k9.mail;

/**
 * How the client logs in to a server.
 */
public enum AuthType {
    PLAIN
}
