/*
 * Tests the gesture lock screen in its set, change and check modes by feeding synthetic touch
 * strokes into its 3x3 grid. The mode comes in the edit_mode_str extra. With 0, a new gesture must
 * be drawn twice the same way. With 1, the stored gesture is asked for first, and the new one is
 * then drawn twice. MODE_CHECK accepts only the stored gesture. A gesture is kept as its point
 * numbers joined by commas, both in preferences and in K9.gestureInputCode. draw is public so
 * other screens' tests can drive this grid.
 */
package com.gd.ca.mail.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GestureEditActivityTest {

    /** Draws through the grid's points (numbered 1 to 9) with one finger. */
    public static void draw(Activity activity, int... points) {
        View grid = activity.findViewById(R.id.gesture_grid);
        // The points sit on a square centred in the view: cell is a third of the shorter side, and
        // the offsets centre that square. For a 300x600 grid, cell is 100 and point 5 (p 4) lands
        // at x 150 and y 150 + 150 = 300.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last point. k 0 is ACTION_DOWN on the first point and
        // each later point is a MOVE. The final k repeats the last point as ACTION_UP, with
        // Math.min keeping the index in range, so n points give n + 1 events.
        for (int k = 0; k <= points.length; k++) {
            int p = points[Math.min(k, points.length - 1)] - 1;
            float x = (p % 3 + 0.5f) * cell + (grid.getWidth() - 3 * cell) / 2;
            float y = (p / 3 + 0.5f) * cell + (grid.getHeight() - 3 * cell) / 2;
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    static Activity start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureEditActivity.class);
        // edit_mode_str selects the mode the screen starts in.
        intent.putExtra("edit_mode_str", mode);
        return Robolectric.buildActivity(GestureEditActivity.class, intent).setup().get();
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.gesture_tip)).getText().toString();
    }

    private static Preferences preferences() {
        return Preferences.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void setModeStoresAGestureDrawnTwice() {
        Activity activity = start(0);
        draw(activity, 1, 2, 1, 5, 9); // passing a point again does not repeat it
        assertEquals("Draw the gesture again", tip(activity));
        // The second drawing matches the first without its repeated point, so the screen finishes
        // with RESULT_OK and stores the gesture both in preferences and in K9.gestureInputCode.
        draw(activity, 1, 2, 5, 9);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1,2,5,9", preferences().getNewKeyGestureStr());
        assertEquals("1,2,5,9", K9.gestureInputCode);
    }

    @Test
    public void setModeRejectsShortAndDifferingGestures() {
        Activity activity = start(0);
        // Three points fall below the four-point minimum, so the screen only shows the tip and
        // keeps waiting.
        draw(activity, 1, 2, 3);
        assertEquals("Connect at least 4 points", tip(activity));
        draw(activity, 1, 2, 3, 6);
        draw(activity, 1, 4, 7, 8);
        assertEquals("The gestures differ; draw a new one", tip(activity));
        assertFalse(activity.isFinishing());
        // a difference starts over: the second gesture is now the first of a new pair
        draw(activity, 1, 4, 7, 8);
        draw(activity, 1, 4, 7, 8);
        assertEquals("1,4,7,8", preferences().getNewKeyGestureStr());
    }

    @Test
    public void backCancels() {
        Activity activity = start(0);
        activity.findViewById(R.id.back_img_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Backing out leaves no gesture stored.
        assertEquals("", preferences().getNewKeyGestureStr());
    }

    @Test
    public void changeModeAsksForTheStoredGestureFirst() {
        preferences().saveNewKeyGestureStr("1,2,3,6");
        Activity activity = start(1);
        // In change mode a wrong old gesture only shows the retry tip. After the right old
        // gesture, the new one must be drawn twice, as in set mode.
        draw(activity, 7, 8, 9, 6);
        assertEquals("Wrong gesture, try again", tip(activity));
        draw(activity, 1, 2, 3, 6);
        draw(activity, 7, 8, 9, 6);
        draw(activity, 7, 8, 9, 6);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7,8,9,6", preferences().getNewKeyGestureStr());
        assertEquals("7,8,9,6", K9.gestureInputCode);
    }

    @Test
    public void checkModeLetsOnlyTheStoredGestureThrough() {
        preferences().saveNewKeyGestureStr("1,5,9,8");
        // gestureInputCode is cleared first so the test can see that a wrong drawing leaves it
        // empty and the right one fills it.
        K9.gestureInputCode = "";
        Activity activity = start(GestureEditActivity.MODE_CHECK);
        // 1,5,9 is a prefix of the stored 1,5,9,8, yet it still counts as wrong.
        draw(activity, 1, 5, 9);
        assertEquals("Wrong gesture, try again", tip(activity));
        assertFalse(activity.isFinishing());
        assertEquals("", K9.gestureInputCode);
        draw(activity, 1, 5, 9, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1,5,9,8", K9.gestureInputCode);
    }

    @Test
    public void forgotLinkOpensTheForgetScreenForTheDefaultAccount() {
        Preferences preferences = preferences();
        Account account = preferences.newAccount();
        account.setEmail("user@localhost");
        account.save(preferences);
        // The forget screen is opened for the default account, whose UUID travels in
        // EXTRA_ACCOUNT.
        preferences.setDefaultAccount(account);
        Activity activity = start(GestureEditActivity.MODE_CHECK);
        activity.findViewById(R.id.gesture_forget).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(GestureForgetActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(account.getUuid(), started.intent.getStringExtra(GestureForgetActivity.EXTRA_ACCOUNT));
        // Returning RESULT_OK from the forget screen makes this screen finish with RESULT_OK as
        // well.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
