package com.fsck.k9.controller;

import com.fsck.k9.Account;

/**
 * Hears what the messaging controller does; each callback does nothing unless overridden.
 */
public class MessagingListener {

    /**
     * An account was deleted; the account given is one of those left.
     */
    public void accountDelete(Account account) {
    }
}
