/*
 * Tests the sticky header list with thirty contacts in three sections of ten, lettered A, B and C,
 * shown through SortAdapter. The view holds the inner ListView as child 0 and the pinned header as
 * child 1. The test scrolls the list and reads the header-changed and offset-changed events in
 * order, together with the pinned header's translation.
 */
package com.gd.ca.mail.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gd.ca.mail.contact.pinyin.SortAdapter;
import com.gd.ca.mail.contact.pinyin.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyListHeadersListViewTest {

    @Test
    public void pinsTheTopSectionsHeaderAndReportsChangesAndOffsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SortModel> models = new ArrayList<SortModel>();
        // Sections start at positions 0, 10 and 20, so position 9 is the last A row and position
        // 10 the first B row.
        for (String letter : new String[]{"A", "B", "C"}) {
            for (int i = 0; i < 10; i++) {
                SortModel model = new SortModel();
                model.setName(letter + i);
                model.setEmail(letter + i + "@example.com");
                model.setSortLetters(letter);
                models.add(model);
            }
        }
        // Both listeners write into one list, so the order of header changes and offsets can be
        // checked together.
        final List<String> events = new ArrayList<String>();
        StickyListHeadersListView sticky = new StickyListHeadersListView(activity);
        sticky.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                events.add(((TextView) header).getText() + "@" + itemPosition);
            }
        });
        sticky.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                events.add("offset " + offset);
            }
        });
        sticky.setAdapter(new SortAdapter(activity, models, false));
        activity.setContentView(sticky);
        // Idling the main looper lets layout and the first scroll callback run, which pins the A
        // header.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) sticky.getChildAt(0);
        View pinned = sticky.getChildAt(1);
        int headerHeight = pinned.getMeasuredHeight();
        assertEquals("[A@0]", events.toString());
        // The first row of a section carries its own header, so it is taller than the next row by
        // exactly the header height.
        assertEquals(headerHeight, list.getChildAt(0).getHeight() - list.getChildAt(1).getHeight());

        events.clear();
        list.setSelectionFromTop(10, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(-headerHeight / 2);
        shadowOf(Looper.getMainLooper()).idle();
        // B's first row was put at the top, which pins B. Scrolling back half a header shows the
        // last A row again, so A is pinned again and pushed up until its bottom meets B's header.
        // For a 41-pixel header, half is 20, so the offset is 21 and the translation is -21.
        assertEquals("[B@10, A@9, offset " + (headerHeight - headerHeight / 2) + "]", events.toString());
        assertEquals(-(headerHeight - headerHeight / 2), (int) pinned.getTranslationY());

        events.clear();
        list.setSelectionFromTop(15, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping into the middle of B pins B at whichever row is first visible; the offset is 0
        // because no next header touches the pinned one.
        assertEquals("[B@" + list.getFirstVisiblePosition() + ", offset 0]", events.toString());
        assertEquals("B", ((TextView) sticky.getChildAt(1)).getText().toString());
    }
}
