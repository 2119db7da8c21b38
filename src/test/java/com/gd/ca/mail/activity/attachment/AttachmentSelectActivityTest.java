/*
 * Checks only that the attachment picker screen starts and inflates activity_attachment_select as
 * its content.
 */
package com.gd.ca.mail.activity.attachment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentSelectActivityTest {

    @Test
    public void opensOnItsLayout() {
        AttachmentSelectActivity activity =
                Robolectric.buildActivity(AttachmentSelectActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the inflated root, and getSourceLayoutResId
        // names the layout it came from.
        assertEquals(R.layout.activity_attachment_select,
                content.getChildAt(0).getSourceLayoutResId());
    }
}
