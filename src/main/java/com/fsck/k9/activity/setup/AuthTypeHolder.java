package com.fsck.k9.activity.setup;

import android.content.res.Resources;

import com.fsck.k9.mail.AuthType;

/**
 * An authentication type as a settings screen offers it.
 */
public class AuthTypeHolder {
    public final AuthType authType;
    protected final Resources resources;

    public AuthTypeHolder(AuthType authType, Resources resources) {
        this.authType = authType;
        this.resources = resources;
    }
}
