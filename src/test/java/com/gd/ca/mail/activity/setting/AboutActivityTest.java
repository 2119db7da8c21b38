/*
 * Robolectric tests for the About screen's version label and its check-version row. Each check
 * test starts a local UpdateServer that offers a version and points K9.updateServerAddress at it.
 * Clicking the row must start UpdataService with flag 1; the test then runs that service itself
 * and polls for its toast. tearDown stops the server unless a test already did.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.update.UpdataService;
import com.gd.ca.mail.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;
    private UpdateServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Clicks the check-version row, runs the service it starts and waits for its toast. */
    private String checkVersion() throws InterruptedException {
        activity.findViewById(R.id.setup_about_checkversion_check_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(UpdataService.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("flag", 0));
        // Robolectric does not run started services, so the recorded intent is run by hand:
        // create, then one start command.
        Robolectric.buildService(UpdataService.class, intent).create().startCommand(0, 1);
        // Polls up to 500 times at 20 ms each, about ten seconds, idling the main looper every
        // time so the service's posted toast can run.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void serve(String version) throws Exception {
        server = new UpdateServer(0, version);
        K9.updateServerAddress = server.getAddress();
    }

    @Test
    public void showsTheVersionLabel() {
        assertEquals("v1.0 beta", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        serve("1.0");
        // The label shows 1.0 and the server offers 1.0, so no update is reported.
        assertEquals("This is the newest version", checkVersion());
    }

    @Test
    public void newerVersionIsNamed() throws Exception {
        serve("1.1");
        assertEquals("Version 1.1 is available", checkVersion());
    }

    @Test
    public void noServerIsToldToo() throws Exception {
        serve("1.0");
        // The address still names the stopped server, so the request fails; setting it to null
        // stops tearDown from stopping it again.
        server.stop();
        server = null;
        assertEquals("The update server cannot be reached", checkVersion());
    }
}
