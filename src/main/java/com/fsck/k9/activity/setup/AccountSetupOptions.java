package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;

/**
 * The last step of setting up an account: it is saved, made the default when asked, and the mail
 * service is started for it.
 */
public class AccountSetupOptions {

    public static void actionOptions(Context context, Account account, boolean makeDefault) {
        Preferences preferences = Preferences.getPreferences(context);
        account.save(preferences);
        if (makeDefault) {
            preferences.setDefaultAccount(account);
        }
        K9.setServicesEnabled(context);
    }
}
