/*
 * Checks what the contact store's update and delete report. A single contact row is inserted
 * first. update must return false when its column-value pairs match no row, and true when they
 * match the inserted one. delete must return -1 for a column that does not exist, and 1 for the
 * removed row, after which the table is empty.
 */
package com.gd.ca.mail.contact.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDbManagerTest {

    @Test
    public void updateAndDeleteReportMissesAndFailures() {
        ContactDbManager manager = ContactDbManager.getInstance(RuntimeEnvironment.getApplication());
        manager.open();
        ContentValues values = new ContentValues();
        values.put(ContactDbManager.person, "Ann");
        values.put(ContactDbManager.address, "ann@example.com");
        long id = manager.insert(null, values);
        // The manager is closed before update, findAll and delete run, so those calls are expected
        // to work without a preceding open().
        manager.close();

        values.put(ContactDbManager.person, "Anne");
        // id + 1 names a row that was never inserted, so the update changes nothing and reports
        // false.
        assertFalse(manager.update(new String[]{ContactDbManager.Id}, new String[]{(id + 1) + ""}, values));
        assertTrue(manager.update(new String[]{ContactDbManager.Id, ContactDbManager.address},
                new String[]{id + "", "ann@example.com"}, values));
        assertEquals("Anne", manager.findAll(new String[]{ContactDbManager.Id, ContactDbManager.person}).get(0).getName());

        assertEquals(-1, manager.delete("no_such_column", (int) id));
        assertEquals(1, manager.delete(ContactDbManager.Id, (int) id));
        assertEquals(0, manager.findAll(new String[]{ContactDbManager.Id}).size());
    }
}
