/*
 * Covers several Utils helpers under Robolectric. These are cache size summing and folder deletion
 * under the getSdFile directory, the suffix-to-icon table, account lookup through saved
 * Preferences, adding a contact to the contact database, and the app's version name.
 */
package com.gd.ca.mail.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.gd.ca.mail.contact.pinyin.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders and sizes the file with setLength, so a file of an exact byte
     * length exists without any content being written.
     */
    private static void write(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
    }

    @Test
    public void cacheSizeCountsNestedFilesInMegabytesAndDeleteFolderRemovesThem() throws Exception {
        File root = Utils.getSdFile();
        // Before anything is written the folder is absent, so DeleteFolder returns false.
        assertFalse(Utils.DeleteFolder());
        write(new File(root, "a.bin"), 512 * 1024);
        write(new File(root, "sub/deeper/b.bin"), 1024 * 1024);
        // 524288 plus 1048576 bytes, with one file two folders deep, makes 1572864 bytes. Divided
        // by 1048576, that gives the 1.5 megabytes checked here.
        assertEquals(1.5f, Utils.getCacheFileSize(root), 0.0001f);

        assertTrue(Utils.DeleteFolder());
        assertFalse(root.exists());
        // A missing folder counts as zero megabytes rather than causing a failure.
        assertEquals(0f, Utils.getCacheFileSize(root), 0f);
    }

    @Test
    public void suffixMapsToItsIconExactly() {
        assertEquals(R.drawable.attach_image, Utils.FileImageResource("jpg"));
        assertEquals(R.drawable.attach_word, Utils.FileImageResource("docx"));
        assertEquals(R.drawable.attach_xls, Utils.FileImageResource("xlsx"));
        // Matching is case sensitive, so an upper-case suffix falls through to the default icon
        // just like an unknown one.
        assertEquals(R.drawable.attach_default, Utils.FileImageResource("JPG"));
        assertEquals(R.drawable.attach_default, Utils.FileImageResource("unknown"));
    }

    @Test
    public void accountExistsAddsContactAndVersion() {
        Preferences preferences = Preferences.getPreferences(app);
        Account account = preferences.newAccount();
        account.setEmail("ann@example.com");
        account.save(preferences);
        assertTrue(Utils.checkAccountExists(app, "ann@example.com"));
        // The address lookup is case sensitive, so a different capitalisation is not found.
        assertFalse(Utils.checkAccountExists(app, "Ann@example.com"));

        Utils.addAccountContact(app, "Ann", "ann@example.com");
        ContactDbManager db = ContactDbManager.getInstance(app);
        db.open();
        // A null argument returns every stored contact, which here must be exactly the one just
        // added.
        List<SortModel> contacts = db.findAll(null);
        db.close();
        assertEquals(1, contacts.size());
        assertEquals("Ann", contacts.get(0).getName());

        assertEquals("1.0", Utils.getVersion(app));
    }
}
