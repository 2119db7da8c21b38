package com.fsck.k9;

import android.util.Patterns;

/**
 * Tells whether a text is one plain email address such as "name@example.com".
 */
public class EmailAddressValidator {

    public boolean isValidAddressOnly(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
