package com.velrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Points the engine at this test's app directory (a fresh soft key device) and seeds its
 * key-server registry file.
 */
public class KeyServerFixture {

    public static File seed(Context context, String... records) throws Exception {
        String keyPath = context.getFilesDir().getParent();
        SecurityEngine.Init(keyPath);
        File registry = new File(keyPath, "keyserver/registry.txt");
        registry.getParentFile().mkdirs();
        Files.write(registry.toPath(), String.join("\n", records).getBytes(StandardCharsets.UTF_8));
        return registry;
    }

    /** A saved account for the email. */
    public static Account account(Context context, String email) {
        Account account = Preferences.getPreferences(context).newAccount();
        account.setEmail(email);
        account.save(Preferences.getPreferences(context));
        return account;
    }

    public static String registry(File registry) throws IOException {
        return new String(Files.readAllBytes(registry.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the work of a background thread shows. */
    public static void await(Callable<Boolean> done) throws Exception {
        boolean shown = done.call();
        for (int i = 0; i < 300 && !shown; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shown = done.call();
        }
        assertTrue(shown);
    }

    public interface Call {
        void run() throws Exception;
    }

    /** The call fails with the engine status. */
    public static void assertStatus(int status, Call call) throws Exception {
        try {
            call.run();
            fail("no status " + status);
        } catch (SecurityEngineException e) {
            assertEquals(status, e.getStatus());
        }
    }
}
