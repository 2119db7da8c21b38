package com.gd.ca.mail.async;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import com.fsck.k9.mail.Address;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.contact.ContactService;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SortModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches a user's address book from the mail host's web service and adds the addresses that the
 * contacts lack.
 */
public class HttpRequest {
    /** The address-book service; %s is the mail host. The user logs in with HTTP basic auth. */
    public static String contactUrl = "http://%s/contacts";

    /**
     * Reads the contact list (XML in ContactService's format) on a background thread and stores
     * its new addresses in the contact database.
     */
    public static void getContactListFromServer(final String email, final String password, final String host) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(String.format(contactUrl, host)).openConnection();
                    connection.setRequestProperty("Authorization", "Basic "
                            + Base64.encodeToString((email + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    InputStream in = connection.getInputStream();
                    List<Address> persons = ContactService.getPersons(in);
                    in.close();

                    ContactDbManager db = ContactDbManager.getInstance(K9.app);
                    db.open();
                    Set<String> known = new HashSet<String>();
                    for (SortModel contact : db.findAll(new String[] {ContactDbManager.address})) {
                        known.add(contact.getEmail());
                    }
                    for (Address person : persons) {
                        if (known.add(person.getAddress())) {
                            ContentValues values = new ContentValues();
                            values.put(ContactDbManager.person, person.getPersonal());
                            values.put(ContactDbManager.address, person.getAddress());
                            db.insert(null, values);
                        }
                    }
                    db.close();
                } catch (Exception e) {
                    Log.e("k9", "Address book of " + email + " could not be fetched", e);
                }
            }
        }.start();
    }
}
