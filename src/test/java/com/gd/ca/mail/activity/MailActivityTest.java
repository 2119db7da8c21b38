/*
 * Runs MailActivity through its full setup and checks that all three list fields hold ListView
 * instances; a field left null fails too, since instanceof is false for null.
 */
package com.gd.ca.mail.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {

    @Test
    public void opensOnItsLayoutWithThreeLists() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        assertTrue(activity.all_folder_listview instanceof ListView);
        assertTrue(activity.account_listview instanceof ListView);
        assertTrue(activity.mail_folder_listview instanceof ListView);
    }
}
