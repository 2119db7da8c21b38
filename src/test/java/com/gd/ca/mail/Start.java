/*
 * The servers start first, and their loopback ports go into the static settings the app reads. The
 * launcher then runs, and only the first activity it starts is built, idled and drawn into a
 * bitmap. The finally block stops all three servers whether or not drawing succeeds.
 */
package com.gd.ca.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fsck.k9.mail.GreenMailHelper;
import com.gd.ca.mail.activity.LauncherActivity;
import com.gd.ca.mail.async.AddressBookServer;
import com.gd.ca.mail.async.HttpRequest;
import com.gd.ca.mail.update.UpdateServer;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app's launcher under Robolectric with GreenMail and
 * the address-book and update servers on loopback, opens the screen it routes to and saves a
 * picture of it to target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        GreenMail greenMail = GreenMailHelper.start();
        // Port 0 lets the server take a free port, which getPort reads back for the contact URL;
        // the %s placeholder is kept in that URL.
        AddressBookServer addressBook = new AddressBookServer(0);
        addressBook.start();
        HttpRequest.contactUrl = "http://%s:" + addressBook.getPort() + "/contacts";
        // The update server is given version "1.0", and its address is written into K9's static
        // field before the launcher runs.
        UpdateServer updates = new UpdateServer(0, "1.0");
        K9.updateServerAddress = updates.getAddress();
        try {
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Robolectric does not start activities by itself; the launcher's first started intent
            // names the screen, which is then built from that same intent.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Runs work posted during setup so the screen is settled before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never
            // laid out fails here; NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The quality of 100 has no effect on lossless PNG output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + screen.getSimpleName() + "; its screen is saved to " + out.getAbsolutePath());
        } finally {
            updates.stop();
            addressBook.stop();
            greenMail.stop();
        }
    }
}
