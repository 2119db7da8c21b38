/*
 * Drives the crypto helpers against a key server seeded with three users on the local host. It
 * covers the gesture-protected key password, the device id, and encrypting and decrypting a mail
 * for one recipient. Users are switched by logging out and back in through UKeyManageInterface,
 * and which user is logged in decides whether a decrypt succeeds. Mail results arrive
 * asynchronously on a main-looper Handler that copies each message into posted. awaitPosted polls
 * until posted is set, so posted must be reset to null before each new call, or the previous
 * message would end the wait at once.
 */
package com.gd.ca.mail.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.internet.MimeMessage;
import com.velrolor.GlobalSecurityEngine;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;
import com.velrolor.UKeyManageInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;

@RunWith(RobolectricTestRunner.class)
public class CryptUtilsTest {
    private Application app;
    private Message posted;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) takes a copy because the looper recycles the original once
            // handleMessage returns, which would clear what and obj before the test reads them.
            posted = Message.obtain(msg);
        }
    };

    @Before
    public void seedServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        KeyServerFixture.seed(app, "user 127.0.0.1 ann@example.com annpass", "user 127.0.0.1 bob@example.com bobpass",
                "user 127.0.0.1 cid@example.com cidpass");
        GlobalSecurityEngine.getInstance().setIBCServer("127.0.0.1");
        // RandomPass is a static value that checkFinger fills, so it is cleared here to keep a
        // value from an earlier test out of this one.
        CryptUtils.RandomPass = null;
    }

    private void login(String user, String password) throws Exception {
        // Logging out first lets the same device switch between the seeded users within one test.
        UKeyManageInterface.getInstance().logoutDevice();
        UKeyManageInterface.getInstance().loginLocalDevice(user, password);
    }

    private void awaitPosted() throws Exception {
        KeyServerFixture.await(() -> posted != null);
    }

    @Test
    public void changedPasswordComesBackForTheSameGestureOnly() throws Exception {
        login("ann@example.com", "annpass");
        // Called with no temp pass, checkFinger leaves one in preferences; passing that temp pass
        // back on the next call sets RandomPass.
        CryptUtils.checkFinger(app, "1,2,3", null);
        String tempPass = Preferences.getPreferences(app).getNewTempPass();
        CryptUtils.checkFinger(app, "1,2,3", tempPass);
        String random = CryptUtils.RandomPass;
        // Clearing RandomPass and repeating the same gesture with the same temp pass must give
        // back the same value, so for fixed inputs the result is reproducible rather than drawn
        // afresh.
        CryptUtils.RandomPass = null;
        CryptUtils.checkFinger(app, "1,2,3", tempPass);
        assertEquals(random, CryptUtils.RandomPass);

        // changePass wraps the key password under the gesture; decryptPass with the same gesture
        // unwraps it, and checkFinger then returns that same key password.
        String stored = CryptUtils.changePass(app, "annpass", "1,2,3");
        String keyPass = CryptUtils.decryptPass(app, stored, "1,2,3");
        assertEquals(keyPass, CryptUtils.checkFinger(app, "1,2,3", tempPass));
        // A wrong current password makes changePass return an empty string rather than throw.
        assertEquals("", CryptUtils.changePass(app, "wrongpass", "1,2,3"));
        SecurityEngine.getInstance().Logout();
        // Logging the engine in with the recovered password shows that it is the real key
        // password.
        SecurityEngine.getInstance().LoginLocalDevice(1, "ann@example.com", keyPass);
        // A different gesture must not unwrap to the same password.
        assertFalse(keyPass.equals(CryptUtils.decryptPass(app, stored, "4,5,6")));
        // A 64-byte buffer that changePass did not produce unwraps to an empty string.
        assertEquals("", CryptUtils.decryptPass(app, CryptUtils.toString(new byte[64]), "1,2,3"));

        // With Bluetooth reported as unsupported, the device id must still come back 40 characters
        // long.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(40, CryptUtils.getDeviceId(app).length());
    }

    @Test
    public void encryptedMailOpensForTheRecipientOnly() throws Exception {
        jakarta.mail.internet.MimeMessage mail = new jakarta.mail.internet.MimeMessage(Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress("ann@example.com"));
        mail.setRecipients(jakarta.mail.Message.RecipientType.TO, "bob@example.com");
        mail.setSubject("Plans");
        mail.setText("Meet at noon");
        MimeMessage message = new MimeMessage(mail);
        String path = app.getCacheDir().getPath();

        login("ann@example.com", "annpass");
        // An output directory that does not exist makes both encrypt and decrypt post what 8, the
        // same code that later comes with the not-a-recipient text.
        CryptUtils.DoEncryptEmail(path + "/missing", message, handler);
        awaitPosted();
        assertEquals(8, posted.what);
        posted = null;
        CryptUtils.DoDecryptEmail(path + "/missing", message, handler);
        awaitPosted();
        assertEquals(8, posted.what);
        posted = null;
        // With a real directory, encryption posts what 263 with the encrypted message as obj. That
        // message gains an X-IBC-SecMail header, and its raw form no longer contains the body
        // text.
        CryptUtils.DoEncryptEmail(path, message, handler);
        awaitPosted();
        assertEquals(263, posted.what);
        MimeMessage encrypted = (MimeMessage) posted.obj;
        assertNotNull(encrypted.getMessage().getHeader("X-IBC-SecMail"));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        encrypted.writeTo(raw);
        assertFalse(raw.toString("UTF-8").contains("Meet at noon"));
        // SEEN is set on the encrypted copy so the decrypt can be checked for carrying flags over
        // to the opened message.
        encrypted.setFlag(Flag.SEEN, true);

        login("bob@example.com", "bobpass");
        posted = null;
        // The recipient's decrypt posts what 6. Its message has the subject and body restored,
        // Email-Type set to encrypt, no X-IBC-SecMail header, and SEEN still set.
        CryptUtils.DoDecryptEmail(path, encrypted, handler);
        awaitPosted();
        assertEquals(6, posted.what);
        MimeMessage opened = (MimeMessage) posted.obj;
        assertEquals("Plans", opened.getMessage().getSubject());
        assertEquals("Meet at noon", opened.getMessage().getContent());
        assertEquals("encrypt", opened.getMessage().getHeader("Email-Type", null));
        assertNull(opened.getMessage().getHeader("X-IBC-SecMail"));
        assertTrue(opened.getFlags().contains(Flag.SEEN));

        login("cid@example.com", "cidpass");
        posted = null;
        // The third user is not among the recipients, so the decrypt posts what 8 with a text
        // reason as obj.
        CryptUtils.DoDecryptEmail(path, encrypted, handler);
        awaitPosted();
        assertEquals(8, posted.what);
        assertEquals("The current user is not a recipient", posted.obj);
        // The test ends only once no old.eml is left in the directory after the failed decrypt.
        KeyServerFixture.await(() -> !new File(path, "old.eml").exists());
    }
}
