package com.fsck.k9.mail;

/**
 * The flags a message carries.
 */
public enum Flag {
    SEEN,
    ANSWERED,
    FLAGGED,
    DELETED,
    DRAFT
}
