/*
 * Tests the contact details screen together with the contact database and the contact list screen.
 * Contacts are read straight from ContactDbManager, and helpers from ContactActivityTest add
 * contacts and wait for the list to load. The tests cover an avatar tap opening details and an
 * edit reaching the list, adding from the options menu with its name-and-email check, and deleting
 * after confirmation with a refresh callback. They also cover the write-mail button starting
 * compose to the contact.
 */
package com.gd.ca.mail.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.MessageCompose;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.ContactActivity;
import com.gd.ca.mail.activity.ContactActivityTest;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SortModel;
import com.gd.ca.mail.thirdview.ContactHeadView;
import com.gd.ca.mail.thirdview.ContactLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsDetailsActivityTest {
    /**
     * Each refreshContact call appends its flag here, so a test can check how many refreshes ran
     * and with which value.
     */
    private final List<Boolean> refreshes = new ArrayList<Boolean>();

    /**
     * Opens the database and reads each stored contact's id, name and email, so the checks see
     * what was saved rather than what the screen shows.
     */
    private List<SortModel> saved() {
        ContactDbManager manager = ContactDbManager.getInstance(RuntimeEnvironment.getApplication());
        manager.open();
        return manager.findAll(new String[]{ContactDbManager.Id, ContactDbManager.person, ContactDbManager.address});
    }

    /** Opens the details as actionContactsDetail starts them, with a listener that counts refreshes. */
    private ContactsDetailsActivity open(SortModel model) {
        // A plain host activity records the intent that actionContactsDetail starts; the details
        // screen is then built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsDetailsActivity.actionContactsDetail(host, model, new ContactsDetailsActivity.ContactRefreshListner() {
            @Override
            public void refreshContact(boolean isRefresh) {
                refreshes.add(isRefresh);
            }
        });
        return Robolectric.buildActivity(ContactsDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * In view mode, row 0 shows the email and clicking row 1 asks to delete; in edit mode, row 0
     * is the name and row 1 the email.
     */
    private static ContactLinearLayout row(Activity activity, int index) {
        return (ContactLinearLayout) ((ViewGroup) activity.findViewById(R.id.contact_detail)).getChildAt(index);
    }

    @Test
    public void avatarTapOpensDetailsAndAnEditReachesTheList() throws Exception {
        ContactActivityTest.addContact("Bob", "bob@example.com");
        ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Waits until the list has its contacts before any row is read.
        ContactActivityTest.waitForLoad(list);
        // Child 0 of the sticky list is the inner ListView that holds the rows.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(R.id.contact_select_list)).getChildAt(0);
        listView.getChildAt(0).findViewById(R.id.contact_item_avatar).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        ContactsDetailsActivity details = Robolectric.buildActivity(ContactsDetailsActivity.class, started).setup().get();

        assertEquals("Bob", ((TextView) details.findViewById(R.id.tv_contact_name)).getText().toString());
        // The avatar shows the first letter of the name.
        assertEquals("B", ((ContactHeadView) details.findViewById(R.id.iv_contact_avatar)).filter_textview.getText().toString());
        assertEquals("bob@example.com", row(details, 0).content_tv.getText().toString());

        details.findViewById(R.id.tv_edit).performClick();
        row(details, 0).content_tv.setText("Rob");
        row(details, 1).content_tv.setText("rob@");
        details.findViewById(R.id.tv_edit_save).performClick();
        // An email with no domain is refused with this toast, and the screen stays open for
        // correction.
        assertEquals("Please check the name and email", ShadowToast.getTextOfLatestToast());
        row(details, 1).content_tv.setText("rob@example.com");
        details.findViewById(R.id.tv_edit_save).performClick();
        assertTrue(details.isFinishing());
        assertEquals("rob@example.com", saved().get(0).getEmail());

        ContactActivityTest.waitForLoad(list);
        assertEquals("Rob", ((SortModel) listView.getItemAtPosition(0)).getName());
        // The list reloads after the save, and the sort letter R follows the new name's first
        // letter.
        assertEquals("R", ((SortModel) listView.getItemAtPosition(0)).getSortLetters());
    }

    @Test
    public void menuAddRefusesAnEmptyEmailOrNameAndTheSavedContactShowsInTheList() throws Exception {
        ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ContactActivityTest.waitForLoad(list);
        // Fires the add-contact menu item the way a menu tap would.
        list.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_add_contact, 0);
        ContactsDetailsActivity details = Robolectric.buildActivity(ContactsDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The add screen opens already in edit mode.
        assertEquals(View.VISIBLE, details.findViewById(R.id.bar_edit_container).getVisibility());
        row(details, 0).content_tv.setText("New");
        details.findViewById(R.id.tv_edit_save).performClick();
        assertEquals("Please check the name and email", ShadowToast.getTextOfLatestToast());
        row(details, 0).content_tv.setText("");
        row(details, 1).content_tv.setText("new@example.com");
        details.findViewById(R.id.tv_edit_save).performClick();
        // A name without an email and an email without a name are both refused, so nothing is
        // stored.
        assertEquals(0, saved().size());

        row(details, 0).content_tv.setText("New");
        details.findViewById(R.id.tv_edit_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        ContactActivityTest.waitForLoad(list);
        ListView listView = (ListView) ((ViewGroup) list.findViewById(R.id.contact_select_list)).getChildAt(0);
        assertEquals("New", ((SortModel) listView.getItemAtPosition(0)).getName());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheContact() {
        ContactActivityTest.addContact("Bob", "bob@example.com");
        ContactsDetailsActivity details = open(saved().get(0));
        row(details, 1).performClick();
        // Clicking the delete row only opens the confirmation; nothing is removed yet.
        assertEquals(1, saved().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, saved().size());
        // The listener must be called exactly once, with true.
        assertEquals("[true]", refreshes.toString());
        assertTrue(details.isFinishing());
    }

    @Test
    public void writeMailOpensComposeToTheContact() {
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        SortModel model = new SortModel();
        model.setName("Bob");
        model.setEmail("bob@example.com");
        ContactsDetailsActivity details = open(model);
        row(details, 0).content_btn.performClick();
        Intent compose = shadowOf(details).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
        // The recipient is the quoted name followed by the address in angle brackets.
        assertArrayEquals(new String[]{"\"Bob\" <bob@example.com>"}, compose.getStringArrayExtra("to"));
    }
}
