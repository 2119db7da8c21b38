/*
 * Checks a FloatLabelLayout that wraps one EditText inside a real activity. The field's hint moves
 * into the layout's label and the field's own hint is cleared. The background colour of the
 * layout's second child follows whether the field has focus. A String tag becomes the field's new
 * hint, and a second EditText is refused. setUp builds a LinearLayout holding the layout and a
 * sibling EditText, so focus has somewhere to go when the field loses it.
 */
package com.gd.ca.mail.thirdview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gd.ca.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatLabelLayoutTest {
    /**
     * setUp rebuilds these fields before each test, so focus and hint changes do not carry over
     * between tests.
     */
    private Activity activity;
    private FloatLabelLayout layout;
    private EditText field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        layout = new FloatLabelLayout(activity);
        field = new EditText(activity);
        field.setHint("Email");
        layout.addView(field);
        root.addView(layout);
        // This sibling is a second focusable view. Without it, focus could not leave the field in
        // the first test.
        root.addView(new EditText(activity));
        activity.setContentView(root);
    }

    /**
     * Reads the underline from the layout's child at index 1, which must have a plain
     * ColorDrawable background. Any other drawable type would throw ClassCastException here.
     */
    private int underline() {
        return ((ColorDrawable) layout.getChildAt(1).getBackground()).getColor();
    }

    @Test
    public void hintBecomesLabelAndUnderlineFollowsFocus() {
        assertEquals("Email", layout.getLabel().getText().toString());
        assertNull(field.getHint());
        assertEquals(activity.getColor(R.color.line_color), underline());
        // Focusing the field switches the underline to the focus colour. Focusing the root's
        // sibling at index 1 switches it back.
        field.requestFocus();
        assertEquals(activity.getColor(R.color.line_focous_color), underline());
        ((LinearLayout) layout.getParent()).getChildAt(1).requestFocus();
        assertEquals(activity.getColor(R.color.line_color), underline());
    }

    @Test
    public void stringTagBecomesTheFieldsNewHint() {
        // This layout is never attached to setUp's root, so the test checks that the tag is
        // applied as soon as the EditText is added.
        FloatLabelLayout tagged = new FloatLabelLayout(activity);
        tagged.setTag("name@example.com");
        EditText email = new EditText(activity);
        email.setHint("Email");
        tagged.addView(email);
        assertEquals("Email", tagged.getLabel().getText().toString());
        assertEquals("name@example.com", email.getHint().toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void secondEditTextThrows() {
        // setUp already added one EditText, so this second addView must be rejected.
        layout.addView(new EditText(activity));
    }
}
