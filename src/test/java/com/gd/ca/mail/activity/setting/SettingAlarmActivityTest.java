/*
 * Tests the alarm settings screen with two accounts whose notify and vibrate flags differ. The
 * boxes open showing the first account's values, and the sound-and-vibrate container stays
 * invisible while notifications are off. Toggling a box then writes the value to every account,
 * both in the Account objects and in the shared preferences file.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmActivityTest {

    /**
     * Saves an account with the given new-mail and vibrate flags, so the two accounts start in
     * opposite states.
     */
    private Account addAccount(String email, boolean notify, boolean vibrate) {
        Application app = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail(email);
        account.setNotifyNewMail(notify);
        account.getNotificationSetting().setVibrate(vibrate);
        account.save(Preferences.getPreferences(app));
        return account;
    }

    @Test
    public void boxesShowTheFirstAccountAndSetEveryAccount() {
        Account first = addAccount("a@example.com", false, true);
        Account second = addAccount("b@example.com", true, false);
        SettingAlarmActivity activity = Robolectric.buildActivity(SettingAlarmActivity.class).setup().get();
        CheckBox notify = activity.findViewById(R.id.settings_alarm_toggle);
        CheckBox ring = activity.findViewById(R.id.settings_alarm_sound);
        CheckBox vibrate = activity.findViewById(R.id.settings_alarm_vibrate);
        assertFalse(notify.isChecked());
        // Notifications off for the first account hide the sound and vibrate options.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_soundAndViberate).getVisibility());
        // The helper never sets ring, so this checked box reflects the ring value the account was
        // saved with.
        assertTrue(ring.isChecked());
        assertTrue(vibrate.isChecked());
        // Showing the first account's state changes no other account.
        assertFalse(second.getNotificationSetting().shouldVibrate());

        notify.setChecked(true);
        ring.setChecked(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_soundAndViberate).getVisibility());
        Application app = RuntimeEnvironment.getApplication();
        // Both accounts are checked, including the second, whose notify flag was already on. The
        // getBoolean default of true makes a missing ring key fail.
        for (Account account : new Account[] {first, second}) {
            assertTrue(account.isNotifyNewMail());
            assertFalse(account.getNotificationSetting().shouldRing());
            assertFalse(app.getSharedPreferences("k9_preferences", 0).getBoolean(account.getUuid() + ".ring", true));
        }
    }
}
