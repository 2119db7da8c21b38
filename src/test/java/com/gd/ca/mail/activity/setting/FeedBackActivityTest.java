/*
 * Checks that the feedback screen, started with no extras, labels its done button Send, and that
 * tapping it shows a thank-you toast and finishes the screen.
 */
package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendThanksAndCloses() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView send = activity.findViewById(R.id.tv_done);
        assertEquals("Send", send.getText().toString());
        send.performClick();
        // ShadowToast keeps the latest toast, so the message is checked right after the click.
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
