package com.fsck.k9.activity.setup;

/**
 * Names the side of an account that a settings check tests.
 */
public class AccountSetupCheckSettings {

    public enum CheckDirection {
        INCOMING,
        OUTGOING
    }
}
