/*
 * Exercises the settings screen that MineActivity hosts as a fragment: the account rows, the
 * refresh interval, cache clearing, the navigation rows, and refreshing after an account is
 * deleted elsewhere. Each test seeds accounts or files first, builds the activity through
 * Robolectric, then taps views and checks what was started, shown or stored. Started activities
 * are read from the application shadow. Work posted to the main looper is run by idling it. Where
 * the cache clear finishes asynchronously, the test polls and sleeps until the result shows.
 */
package com.gd.ca.mail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.MineActivity;
import com.gd.ca.mail.activity.setting.AboutActivity;
import com.gd.ca.mail.activity.setting.AccountSettingActivity;
import com.gd.ca.mail.activity.setting.FeedBackActivity;
import com.gd.ca.mail.activity.setting.SettingAlarmActivity;
import com.gd.ca.mail.gesture.SetGestureActivity;
import com.gd.ca.mail.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Preferences comes from the same application the activities use, so accounts added through it
     * appear on screens built afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = Preferences.getPreferences(app);

    private Account addAccount(String email) {
        // Saving is what makes the new account visible to a screen built later; an unsaved account
        // would not be listed.
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.save(preferences);
        return account;
    }

    private static View row(LinearLayout list, int index) {
        // Each child of the account list is an inflated item; its setting_account_item_layout is
        // the view that carries the background and takes the click.
        return list.getChildAt(index).findViewById(R.id.setting_account_item_layout);
    }

    private static int background(View row) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so rows
        // can be compared against R.drawable ids.
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    private String nextStartedClass() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void accountRowsGetGroupBackgroundsAndOpenTheirSettings() {
        addAccount("a@example.com");
        // A lone account gets the whole-group background rather than top or bottom.
        LinearLayout list = Robolectric.buildActivity(MineActivity.class).setup().get()
                .findViewById(R.id.settings_account_list);
        assertEquals(R.drawable.bg_setting_group_whole, background(row(list, 0)));

        addAccount("b@example.com");
        Account third = addAccount("c@example.com");
        // A new activity is built so the two added accounts are picked up. With three rows the
        // backgrounds run top, mid, bottom in list order, and the last row shows the last account
        // added.
        list = Robolectric.buildActivity(MineActivity.class).setup().get().findViewById(R.id.settings_account_list);
        assertEquals(3, list.getChildCount());
        assertEquals(R.drawable.bg_setting_group_top, background(row(list, 0)));
        assertEquals(R.drawable.bg_setting_group_mid, background(row(list, 1)));
        assertEquals(R.drawable.bg_setting_group_bottom, background(row(list, 2)));
        assertEquals("c@example.com", ((TextView) row(list, 2).findViewById(R.id.add_account_mail_textview)).getText().toString());

        // Tapping a row starts AccountSettingActivity with that row's account UUID in the account
        // extra.
        row(list, 2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(third.getUuid(), intent.getStringExtra("account"));
    }

    @Test
    public void refreshIntervalSetsTheGlobalValueAndEveryAccount() {
        Account first = addAccount("a@example.com");
        Account second = addAccount("b@example.com");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.refresh_interval_text);
        // Before any interval is chosen, the label reads Never.
        assertEquals("Never", label.getText().toString());

        activity.findViewById(R.id.settings_refresh_interval).performClick();
        // Item 2 of the interval dialog is the 10-minute choice; idling the main looper lets the
        // click's work run before the label and stores are checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10 minutes", label.getText().toString());
        // The choice is kept as the global value and also written into every account. It is stored
        // both in the account object and in the k9_preferences file under the account UUID plus
        // .automaticCheckIntervalMinutes.
        assertEquals(10, preferences.getGlobalSettingRefreshTime());
        for (Account account : new Account[] {first, second}) {
            assertEquals(10, account.getAutomaticCheckIntervalMinutes());
            assertEquals(10, app.getSharedPreferences("k9_preferences", 0)
                    .getInt(account.getUuid() + ".automaticCheckIntervalMinutes", 0));
        }
    }

    @Test
    public void clearCacheEmptiesTheFolderAndShowsZero() throws Exception {
        // One file of 1024 * 1024 bytes under the attachments folder makes the label read 1.00MB,
        // so the label shows megabytes with two decimals.
        File folder = new File(Utils.getSdFile(), "attachments");
        folder.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, "a.bin"), "rw")) {
            file.setLength(1024 * 1024);
        }
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.clear_cache_text);
        assertEquals("1.00MB", size.getText().toString());

        activity.findViewById(R.id.settings_clear_cache).performClick();
        // The clear finishes asynchronously, so this loop polls up to 500 times at 10 ms each,
        // about 5 seconds, idling the main looper each time so the label update can run.
        for (int i = 0; i < 500 && !"0.00MB".equals(size.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0.00MB", size.getText().toString());
        // The whole storage root is gone afterwards, not only the attachments folder, and a toast
        // confirms the clear.
        assertFalse(Utils.getSdFile().exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFragmentRemovedWhileTheCacheClearsStillReportsItAndDropsItsListener() throws Exception {
        MessagingController controller = MessagingController.getInstance(app);
        // Building the activity adds one account listener to the controller, so the count is taken
        // before the build to compare against.
        int listeners = controller.getAccountListener().size();
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(listeners + 1, controller.getAccountListener().size());
        activity.findViewById(R.id.settings_clear_cache).performClick();
        FragmentManager fragments = activity.getFragmentManager();
        // commitNow removes the fragment at once, while the clear is still running, so the
        // listener count can be checked right after.
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commitNow();
        assertEquals(listeners, controller.getAccountListener().size());
        // The toast is awaited after the fragment is gone; the clear must still report completion
        // even though its fragment is detached.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Each tap is checked against the next started activity, so taps and checks must stay
        // paired in this order.
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        activity.findViewById(R.id.settings_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStartedClass());
        activity.findViewById(R.id.settings_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStartedClass());
        activity.findViewById(R.id.settings_setup_gesturelock).performClick();
        assertEquals(SetGestureActivity.class.getName(), nextStartedClass());
        activity.findViewById(R.id.settings_alarm).performClick();
        assertEquals(SettingAlarmActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void accountDeletedInItsSettingsLeavesTheListOnResume() {
        Account first = addAccount("a@example.com");
        addAccount("b@example.com");
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        LinearLayout list = mine.get().findViewById(R.id.settings_account_list);
        assertEquals(2, list.getChildCount());

        // The list is read from the first screen and kept; pausing before the delete and resuming
        // after it means the same list view must drop the deleted row when the screen resumes.
        mine.pause();
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.intentDisplaySetting(app, first)).setup().get();
        settings.findViewById(R.id.account_setting_delete_layout).performClick();
        // The account is deleted only after the confirm dialog's positive button; idling runs the
        // work that the click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mine.resume();

        assertEquals(1, list.getChildCount());
        assertEquals("b@example.com", ((TextView) row(list, 0).findViewById(R.id.add_account_mail_textview)).getText().toString());
    }
}
