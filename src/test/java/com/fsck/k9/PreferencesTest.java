/*
 * Robolectric tests of account persistence through Preferences: accounts are created by
 * preferences.newAccount, saved into its storage and read back by uuid. The add helper creates and
 * saves an account that has only an email.
 */
package com.fsck.k9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = Preferences.getPreferences(app);

    private Account add(String email) {
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.save(preferences);
        return account;
    }

    @Test
    public void savedAccountReadsBackWithItsSettings() {
        // Set before saving; the read-back below expects the account's check interval to be 15, so
        // the interval follows this global value.
        preferences.setGlobalSettingRefreshTime(15);
        Account account = preferences.newAccount();
        account.setEmail("ann@example.com");
        account.setStoreUri("imap://ann:pw@imap.example.com:993");
        account.setSyncRemoteDeletions(false);
        account.getNotificationSetting().setVibrate(true);
        account.setmOpenDomainValue(true);
        account.setDomainSSLPort(8443);
        account.save(preferences);

        // A new Account built from storage by uuid proves the values reached storage, not only the
        // in-memory object.
        Account loaded = new Account(app, preferences.getStorage(), account.getUuid());
        assertEquals("ann@example.com", loaded.getEmail());
        assertEquals("imap://ann:pw@imap.example.com:993", loaded.getStoreUri());
        assertFalse(loaded.syncRemoteDeletions());
        assertTrue(loaded.getNotificationSetting().shouldVibrate());
        assertTrue(loaded.ismOpenDomainValue());
        assertEquals(8443, loaded.getDomainSSLPort());
        assertEquals(15, loaded.getAutomaticCheckIntervalMinutes());
        // getAccount hands back the very instance that was saved.
        assertSame(account, preferences.getAccount(account.getUuid()));
    }

    @Test
    public void deletingTheDefaultLeavesTheFirstOtherAsDefault() {
        Account first = add("a@example.com");
        Account second = add("b@example.com");
        Account third = add("c@example.com");
        preferences.setDefaultAccount(first);

        preferences.deleteAccount(first);

        // The remaining accounts keep their creation order.
        assertEquals(Arrays.asList(second, third), preferences.getAccounts());
        assertSame(second, preferences.getDefaultAccount());
        // Account keys in storage are prefixed with the uuid, and the deleted account's email key
        // must be gone.
        assertFalse(preferences.getStorage().contains(first.getUuid() + ".email"));
        // accountUuids holds the remaining uuids, joined by commas in order.
        assertEquals(second.getUuid() + "," + third.getUuid(), preferences.getStorage().getString("accountUuids", null));

        preferences.deleteAccount(second);
        preferences.deleteAccount(third);
        // With no accounts left there is no default.
        assertNull(preferences.getDefaultAccount());
    }
}
