/*
 * Tests the launcher's routing and the tab host against an IMAP account on a local GreenMail
 * server, started and stopped around each test. The tabs live in one window through a
 * LocalActivityManager. A tab click swaps the current child activity's view into the container
 * layout instead of starting an activity. The mail list's scrolling drives the bottom bar's
 * visibility.
 */
package com.gd.ca.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.activity.MessageList;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.account.AddMultiAccountActivity;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private GreenMail greenMail;

    @Before
    public void startServer() {
        greenMail = GreenMailHelper.start();
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    private void addAccount() {
        GreenMailHelper.addAccount(RuntimeEnvironment.getApplication(), greenMail, "ann@example.com", "secret",
                ServerSettings.Type.IMAP);
    }

    /**
     * Resolves the class an intent targets; a missing class becomes an AssertionError, so callers
     * need no checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherOpensAddAccountWithoutAccountAndTheTabsWithOne() {
        // With no account saved, the launcher starts the add-account screen and finishes itself.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertSame(AddMultiAccountActivity.class, classOf(shadowOf(first).getNextStartedActivity()));
        assertTrue(first.isFinishing());

        // Once an account exists, a fresh launcher goes to the tabs instead.
        addAccount();
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertSame(MainTabActivity.class, classOf(shadowOf(second).getNextStartedActivity()));
    }

    @Test
    public void eachTabShowsItsScreenAndTheMailListDrivesTheBar() {
        addAccount();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        LinearLayout body = activity.findViewById(R.id.activity_container_layout);
        String[] labels = {"Mail", "Contacts", "Mine"};
        int[] tabs = {R.id.tab_mail, R.id.tab_contact, R.id.tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(tabs[i])).getText().toString());
        }
        MessageList mail = (MessageList) activity.getLocalActivityManager().getCurrentActivity();
        // The mail tab is shown by placing its activity's whole decor view as the container's
        // child.
        assertSame(mail.getWindow().getDecorView(), body.getChildAt(0));
        assertTrue(activity.findViewById(R.id.tab_mail).isSelected());
        // Showing the first tab must not start a separate activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.tab_contact).performClick();
        assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ContactActivity);
        assertTrue(activity.findViewById(R.id.tab_contact).isSelected());
        assertFalse(activity.findViewById(R.id.tab_mail).isSelected());

        activity.findViewById(R.id.tab_mine).performClick();
        Activity mine = activity.getLocalActivityManager().getCurrentActivity();
        assertTrue(mine instanceof MineActivity);
        // Idles the main looper before looking up a view of the Mine screen, so the work it posted
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mine.findViewById(R.id.settings_about));
        // The container still holds one child, so switching tabs replaces the shown view rather
        // than stacking views.
        assertEquals(1, body.getChildCount());

        activity.findViewById(R.id.tab_mail).performClick();
        // Going back to the mail tab reuses the same MessageList instance.
        assertSame(mail, activity.getLocalActivityManager().getCurrentActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        View bar = activity.findViewById(R.id.bottom_tab_layout);
        ListView list = mail.findViewById(R.id.message_list);
        // Scrolling down to row 4 of 20 must hide the bar; idling for one second of looper time
        // lets delayed work from the scroll run before the check.
        mail.onScroll(list, 4, 5, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
        // The list reports its own position while laid out, so the scroll up starts from row 4 again.
        mail.onScroll(list, 4, 5, 20);
        // Going from row 4 back to row 1 counts as scrolling up and must show the bar again.
        mail.onScroll(list, 1, 5, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
