package com.fsck.k9.mail;

/**
 * The kinds of network an account's compression setting is kept for.
 */
public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
