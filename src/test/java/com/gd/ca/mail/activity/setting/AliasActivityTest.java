/*
 * Tests the alias screen on a saved account named Ann, opened through intentDisplaySetting, and
 * reads back the name stored under the account UUID in the shared preferences file. Done stores
 * the edited alias, or the account email when the alias is only blanks. Back leaves both the
 * stored name and the in-memory Account untouched.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliasActivityTest {
    private Application app;
    private Account account;
    private AliasActivity activity;

    @Before
    public void openOnSavedAccount() {
        app = RuntimeEnvironment.getApplication();
        account = Preferences.getPreferences(app).newAccount();
        account.setEmail("ann@example.com");
        account.setName("Ann");
        account.save(Preferences.getPreferences(app));
        activity = Robolectric.buildActivity(AliasActivity.class,
                AliasActivity.intentDisplaySetting(app, account)).setup().get();
    }

    /**
     * Reads the stored name from the file rather than from the Account object, so only a real save
     * changes it; this returns null when the key is absent.
     */
    private String savedName() {
        return app.getSharedPreferences("k9_preferences", 0).getString(account.getUuid() + ".name", null);
    }

    @Test
    public void doneSavesTheAliasAndBlankFallsBackToTheEmail() {
        TextView alias = activity.findViewById(R.id.mail_nickname);
        assertEquals("Ann", alias.getText().toString());
        alias.setText("Work");
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("Work", savedName());

        // A second screen is opened for the blank case; two spaces count as blank, so the email is
        // stored instead.
        activity = Robolectric.buildActivity(AliasActivity.class,
                AliasActivity.intentDisplaySetting(app, account)).setup().get();
        ((TextView) activity.findViewById(R.id.mail_nickname)).setText("  ");
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("ann@example.com", savedName());
    }

    @Test
    public void backSavesNothing() {
        ((TextView) activity.findViewById(R.id.mail_nickname)).setText("Work");
        activity.findViewById(R.id.back_img_btn).performClick();
        assertEquals("Ann", savedName());
        // The typed alias must not reach the Account object either, not only the file.
        assertEquals("Ann", account.getName());
    }
}
