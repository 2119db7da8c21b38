/*
 * Holds a connection security value and the Resources a settings screen needs, both final and set
 * in the constructor.
 */
package com.fsck.k9.activity.setup;

import android.content.res.Resources;

import com.fsck.k9.mail.ConnectionSecurity;

/**
 * A connection security as a settings screen offers it.
 */
public class ConnectionSecurityHolder {
    public final ConnectionSecurity connectionSecurity;
    protected final Resources resources;

    public ConnectionSecurityHolder(ConnectionSecurity connectionSecurity, Resources resources) {
        this.connectionSecurity = connectionSecurity;
        this.resources = resources;
    }
}
