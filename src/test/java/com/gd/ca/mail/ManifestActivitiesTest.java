/*
 * Opens, one after another, every activity the app's manifest declares, under Robolectric and
 * against an IMAP account on a local GreenMail server. Each is started with the account's UUID and
 * email under several extra keys, plus a search over the account's inbox, and only has to come up
 * with a window. VpnService preparation is set to return a consent intent before any activity is
 * built.
 */
package com.gd.ca.mail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.fsck.k9.Account;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.search.LocalSearch;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {
    private GreenMail greenMail;

    @Before
    public void startServer() {
        greenMail = GreenMailHelper.start();
        // A device answers VpnService.prepare with its explicit consent screen.
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs",
                "com.android.vpndialogs.ConfirmDialog"));
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /** Every activity the manifest declares opens with an account, its layout and resources. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = GreenMailHelper.addAccount(app, greenMail, "ann@example.com", "secret",
                ServerSettings.Type.IMAP);
        LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
        search.addAllowedFolder(account.getAutoExpandFolderName());
        search.addAccountUuid(account.getUuid());
        // The package manager reports the activities declared in the manifest, so a newly declared
        // activity is covered without changing this test.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // The UUID and the email are each put under two keys and the search under "search", so
            // an activity that reads any of these names finds a value.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("account", account.getUuid())
                    .putExtra("account_uuid_string", account.getUuid())
                    .putExtra("extra_account", account.getEmail())
                    .putExtra("get_account_str", account.getEmail())
                    .putExtra("search", search);
            // The class is loaded by its manifest name; info.name is the assertion message, so a
            // failure names the activity that did not open.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            assertNotNull(info.name, Robolectric.buildActivity(type, intent).setup().get().getWindow());
        }
    }
}
