/*
 * A checked mail error that carries a message and its cause.
 */
package com.fsck.k9.mail;

public class MessagingException extends Exception {
    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
