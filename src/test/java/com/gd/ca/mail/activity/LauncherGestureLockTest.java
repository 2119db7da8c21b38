/*
 * Checks the launcher when an account is saved and the gesture lock is on. The launcher must first
 * send the user to the gesture check and open the main tabs only after the stored pattern is
 * drawn. Each activity is built separately, so the gesture screen's result is handed back to the
 * launcher by hand with receiveResult.
 */
package com.gd.ca.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.MessageList;
import com.gd.ca.mail.gesture.GestureEditActivity;
import com.gd.ca.mail.gesture.GestureEditActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherGestureLockTest {

    @Test
    public void lockOnAsksForTheGestureBeforeTheMainScreen() {
        Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = preferences.newAccount();
        account.setEmail("user@localhost");
        account.save(preferences);
        preferences.setBooleanSetGesture(true);
        // The stored pattern is the point sequence 1, 2, 3, 6; the first draw below differs from
        // it only in its last point.
        preferences.saveNewKeyGestureStr("1,2,3,6");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        Intent check = shadow.getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(GestureEditActivity.MODE_CHECK, check.getIntExtra("edit_mode_str", -1));
        // The launcher must stay open, since the main screen is only started once the check's
        // result arrives.
        assertFalse(launcher.isFinishing());

        Activity gesture = Robolectric.buildActivity(GestureEditActivity.class, check).setup().get();
        GestureEditActivityTest.draw(gesture, 1, 2, 3, 5);
        assertFalse(gesture.isFinishing());
        // A wrong pattern keeps the check screen open and starts nothing from the launcher.
        assertNull(shadow.getNextStartedActivity());
        GestureEditActivityTest.draw(gesture, 1, 2, 3, 6);
        // Hands the gesture screen's result code to the launcher as if the check had returned, and
        // the launcher must then start MainTabActivity.
        shadow.receiveResult(check, shadowOf(gesture).getResultCode(), null);
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        // The tabs open on the mail tab, which hosts MessageList.
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof MessageList);
    }
}
