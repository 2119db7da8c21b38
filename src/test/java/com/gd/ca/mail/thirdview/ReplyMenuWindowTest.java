/*
 * Shows a ReplyMenuWindow over an activity whose content view carries the message_view_reply id.
 * It then checks that the three items have the expected labels and pass each click to the supplied
 * listener with the item's own view id. It also checks that backgroundAlpha dims the activity
 * window and that dismissing the window resets its alpha to 1.
 */
package com.gd.ca.mail.thirdview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyMenuWindowTest {

    @Test
    public void showsItemsHandsClicksOnAndRestoresAlpha() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout reply = new FrameLayout(activity);
        // The window must be showing as soon as it is constructed, so a view with this id has to
        // be in the content before that.
        reply.setId(R.id.message_view_reply);
        activity.setContentView(reply);
        final List<Integer> clicked = new ArrayList<Integer>();
        ReplyMenuWindow menu = new ReplyMenuWindow(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });
        assertTrue(menu.window.isShowing());
        View content = menu.window.getContentView();
        int[] items = {R.id.reply_item, R.id.reply_all_item, R.id.forward_item};
        String[] texts = {"Reply", "Reply all", "Forward"};
        // Items are clicked in order, so index i of clicked must hold the id of item i. A missing
        // or repeated callback would shift every later comparison.
        for (int i = 0; i < items.length; i++) {
            TextView item = content.findViewById(items[i]);
            assertEquals(texts[i], item.getText().toString());
            item.performClick();
            assertEquals(items[i], (int) clicked.get(i));
        }
        menu.backgroundAlpha(0.5f);
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        // Dismissing alone must undo the 0.5 dimming set just above.
        menu.window.dismiss();
        assertFalse(menu.window.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
