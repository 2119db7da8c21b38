package com.gd.ca.mail.async;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gd.ca.mail.contact.databases.ContactDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private AddressBookServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AddressBookServer(0);
        server.addContact("ann@example.com", "secret", "Bob", "bob@example.com");
        server.addContact("ann@example.com", "secret", "Ann", "ann@example.com");
        server.start();
        ContactDbManager.getInstance(app).open();
        HttpRequest.contactUrl = "http://%s:" + server.getPort() + "/contacts";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The contacts, read through a connection of its own while the fetch may still write. */
    private List<String> contacts() {
        List<String> contacts = new ArrayList<String>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("contacts.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT person, address FROM contacts ORDER BY _id", null);
        while (cursor.moveToNext()) {
            contacts.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        db.close();
        return contacts;
    }

    @Test
    public void storesTheAddressesTheContactsLack() throws Exception {
        ContentValues own = new ContentValues();
        own.put(ContactDbManager.person, "ann@example.com");
        own.put(ContactDbManager.address, "ann@example.com");
        ContactDbManager.getInstance(app).insert(null, own);
        HttpRequest.getContactListFromServer("ann@example.com", "secret", "127.0.0.1");
        waitForContacts(2);
        assertEquals(Arrays.asList("ann@example.com ann@example.com", "Bob bob@example.com"), contacts());
    }

    @Test
    public void aWrongPasswordStoresNothing() throws Exception {
        HttpRequest.getContactListFromServer("ann@example.com", "wrong", "127.0.0.1");
        Thread.sleep(1000);
        assertEquals(0, contacts().size());
    }

    private void waitForContacts(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (contacts().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
