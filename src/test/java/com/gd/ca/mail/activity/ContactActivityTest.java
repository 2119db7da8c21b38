/*
 * Tests the contact picker. Contacts are written straight into the contact database, and the
 * activity loads them off the main thread. The test then checks grouping by initial, the letter
 * side bar, selection toggling and the returned result. addContact and waitForLoad are public
 * static helpers, and names is package-visible, so other tests can use them.
 */
package com.gd.ca.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gd.ca.mail.R;
import com.gd.ca.mail.contact.StickyListHeadersListView;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SideBar;
import com.gd.ca.mail.contact.pinyin.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Opens the shared database manager for a single insert and closes it again; empty strings are
     * stored as given.
     */
    public static void addContact(String name, String email) {
        ContentValues values = new ContentValues();
        values.put(ContactDbManager.person, name);
        values.put(ContactDbManager.address, email);
        ContactDbManager manager = ContactDbManager.getInstance(RuntimeEnvironment.getApplication());
        manager.open();
        manager.insert(null, values);
        manager.close();
    }

    /** Runs the main looper until the contact list has been loaded off the main thread. */
    public static void waitForLoad(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.loading_layout);
        // At most 500 passes of 10 ms, about five seconds, each idling the main looper so the
        // load's result is delivered; the assertion then fails if the loading layout is still
        // showing.
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Turns each row into "name/sort letter" from its SortModel item, in list order.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((SortModel) list.getItemAtPosition(i)).getName() + "/" + ((SortModel) list.getItemAtPosition(i)).getSortLetters());
        }
        return names;
    }

    @Test
    public void loadsSortsJumpsAndReturnsTheCheckedContacts() throws Exception {
        addContact("9lives", "nine@example.com");
        addContact("Bob", "bob@example.com");
        addContact("张三", "zhang@example.com");
        addContact("刘洋", "liu@example.com");
        addContact("李雷", "li@example.com");
        // These contacts test the fallbacks. One has an empty name but an email, and the expected
        // list shows that email in place of the name. The last one has both fields empty, and it
        // sorts under "#".
        addContact("", "anna@example.com");
        addContact("Alice", "alice@example.com");
        addContact("", "");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("Select contacts", title.getText().toString());
        waitForLoad(activity);

        StickyListHeadersListView sticky = activity.findViewById(R.id.contact_select_list);
        ListView list = (ListView) sticky.getChildAt(0);
        assertEquals("[Alice/A, anna@example.com/A, Bob/B, 李雷/L, 刘洋/L, 张三/Z, /#, 9lives/#]", names(list).toString());
        // The sticky list's second child is its pinned header, which shows the first group.
        assertEquals("A", ((TextView) sticky.getChildAt(1)).getText().toString());

        SideBar sideBar = activity.findViewById(R.id.contact_select_sidrbar);
        TextView dialog = activity.findViewById(R.id.contact_select_dialog);
        // The side bar is taken as 27 equal slots, and the touch lands in the middle of slot 25.
        // For a height of 270, zY is 255, inside slot 25 (250 to 260), which must select Z.
        float zY = sideBar.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zY, 0));
        assertEquals("Z", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Read after idling the main looper; Z's first row is at index 5.
        assertEquals(5, list.getSelectedItemPosition());
        // Slot 16 (165 for a height of 270) must be Q, which has no contacts, so the selection
        // stays on row 5 while the dialog shows Q.
        float qY = sideBar.getHeight() * 16.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, qY, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q", dialog.getText().toString());
        assertEquals(5, list.getSelectedItemPosition());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, qY, 0));
        // Lifting the finger hides the letter dialog as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        // Clicking row 2 twice unchecks it again, leaving only row 5 checked, as the count in the
        // title shows.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 5, 5);
        list.performItemClick(null, 2, 2);
        assertEquals("1 selected", title.getText().toString());

        activity.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        @SuppressWarnings("unchecked")
        List<SortModel> checked = (List<SortModel>) result.getSerializableExtra("contact_list");
        assertEquals(1, checked.size());
        assertEquals("zhang@example.com", checked.get(0).getEmail());
    }
}
