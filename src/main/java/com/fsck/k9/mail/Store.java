package com.fsck.k9.mail;

/**
 * A mail store on a server.
 */
public abstract class Store {
    /** Logs in and out again; throws when the server or the login is refused. */
    public abstract void checkSettings() throws MessagingException;

    /** Whether the server can tell of new mail itself. */
    public abstract boolean isPushCapable();
}
