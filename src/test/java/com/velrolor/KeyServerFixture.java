package com.velrolor;

import static org.junit.Assert.assertTrue;

import android.content.Context;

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

    public static String registry(File registry) throws IOException {
        return new String(Files.readAllBytes(registry.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the work of a background thread shows. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }
}
