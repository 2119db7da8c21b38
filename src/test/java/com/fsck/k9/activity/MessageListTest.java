/*
 * Drives the message list screen over a live IMAP account on a local GreenMail server. Setup
 * starts the server, saves the account and builds, but does not yet create, a MessageList that
 * shows only that account's auto-expand folder. Each test first delivers mail, then creates the
 * activity with setup(), then polls with GreenMailHelper.waitFor until the list's adapter shows
 * what the server holds. To make the screen pick up mail that arrived later, the tests pause and
 * resume the controller. The server is stopped after every test.
 */
package com.fsck.k9.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fsck.k9.Account;
import com.fsck.k9.mail.GreenMailHelper;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.search.LocalSearch;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.setting.AccountSettingActivity;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private GreenMail greenMail;
    private Account account;
    private ActivityController<MessageList> controller;
    /**
     * Set by each test once the activity exists; column reads it, so column must not run before
     * that.
     */
    private ListView list;

    @Before
    public void openInbox() {
        greenMail = GreenMailHelper.start();
        Application app = RuntimeEnvironment.getApplication();
        account = GreenMailHelper.addAccount(app, greenMail, "ann@example.com", "secret", ServerSettings.Type.IMAP);
        // The search is limited both to the auto-expand folder and to this account's UUID, so only
        // the single test account's inbox is listed.
        LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
        search.addAllowedFolder(account.getAutoExpandFolderName());
        search.addAccountUuid(account.getUuid());
        // Only builds the controller; the lifecycle starts at setup(), which lets a test put mail
        // on the server before the first load.
        controller = Robolectric.buildActivity(MessageList.class,
                MessageList.intentDisplaySearch(app, search, false, true, true));
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /**
     * Reads one field from every row, in list order, by treating each adapter item as a Map keyed
     * by field name such as "subject" or "sender"; a row without that key gives null.
     */
    private List<String> column(String key) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    @Test
    public void listsTheInboxNewestFirstAndALaterMailAfterTheNextSync() throws Exception {
        // The two mails are dated two hours (7,200,000 ms) and one hour (3,600,000 ms) before now,
        // so "New" is the more recent and must be listed first.
        long now = System.currentTimeMillis();
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Old", new Date(now - 7200000));
        GreenMailHelper.deliver(greenMail, "ann@example.com", "cy@example.com", "New", new Date(now - 3600000));
        list = controller.setup().get().findViewById(R.id.message_list);
        // Loading happens off the main thread; waitFor idles the main looper until both rows are
        // there, or fails after ten seconds.
        GreenMailHelper.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("New", "Old"), column("subject"));
        assertEquals(Arrays.asList("cy@example.com", "bob@example.com"), column("sender"));

        // "Later" carries the current time, so it must go to the top once the pause and resume
        // make the screen fetch again.
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Later", new Date(now));
        controller.pause().resume();
        GreenMailHelper.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Later", "New", "Old"), column("subject"));
    }

    @Test
    public void mailDeletedOnTheServerLeavesTheListWithTheBoxOnAndStaysWithItOff() throws Exception {
        long now = System.currentTimeMillis();
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Old", new Date(now - 7200000));
        list = controller.setup().get().findViewById(R.id.message_list);
        GreenMailHelper.waitFor(() -> list.getAdapter().getCount() == 1);

        // With the checkbox in its default state, a mail purged on the server drops out of the
        // list at the next sync, leaving only "New".
        greenMail.purgeEmailFromAllMailboxes();
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "New", new Date(now - 3600000));
        controller.pause().resume();
        GreenMailHelper.waitFor(() -> column("subject").equals(Arrays.asList("New")));

        // Paused first so that the resume below starts the next sync after the setting has
        // changed.
        controller.pause();
        CheckBox box = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.intentDisplaySetting(RuntimeEnvironment.getApplication(), account)).setup().get()
                .findViewById(R.id.delete_email_synchronize_from_server_check);
        // One click flips the option to synchronise deletions from the server. After it, "New"
        // must stay although it was purged on the server, and "Later" is added above it.
        box.performClick();
        greenMail.purgeEmailFromAllMailboxes();
        GreenMailHelper.deliver(greenMail, "ann@example.com", "bob@example.com", "Later", new Date(now));
        controller.resume();
        GreenMailHelper.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Later", "New"), column("subject"));
    }

    @Test
    public void scrollingDownHidesTheBottomBarAndScrollingUpShowsIt() {
        // Records the order of the bar callbacks; the listener is set statically on K9 before the
        // activity is created.
        final List<String> calls = new ArrayList<String>();
        K9.setmBottomBarListner(new K9.BottomBarListner() {
            @Override
            public void showBottomBar() {
                calls.add("show");
            }

            @Override
            public void hideBottomBar() {
                calls.add("hide");
            }
        });
        MessageList activity = controller.setup().get();
        list = activity.findViewById(R.id.message_list);
        // The first visible row goes from the start to 4 of 20 and the bar hides. The same
        // position again must add no call. Moving back to row 1 shows the bar, so exactly hide and
        // then show are recorded.
        activity.onScroll(list, 4, 5, 20);
        activity.onScroll(list, 4, 5, 20);
        activity.onScroll(list, 1, 5, 20);
        assertEquals(Arrays.asList("hide", "show"), calls);
    }
}
