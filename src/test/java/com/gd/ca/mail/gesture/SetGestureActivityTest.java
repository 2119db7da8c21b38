package com.gd.ca.mail.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SetGestureActivityTest {
    private Preferences preferences;

    @Before
    public void setUp() {
        preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** The edit_mode_str of the gesture screen that the activity started, after checking its class. */
    private static int startedMode(ShadowActivity.IntentForResult started) {
        assertEquals(GestureEditActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent.getIntExtra("edit_mode_str", -1);
    }

    @Test
    public void checkingOpensTheSetModeAndItsResultTurnsTheLockOn() {
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        View change = activity.findViewById(R.id.change_gesture_layout);
        assertEquals(View.GONE, change.getVisibility());
        ((CheckBox) activity.findViewById(R.id.app_lock_check)).setChecked(true);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(0, startedMode(started));
        assertFalse(preferences.getBooleanSetGesture());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(preferences.getBooleanSetGesture());
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        assertEquals(1, startedMode(shadow.getNextStartedActivityForResult()));
    }

    @Test
    public void cancellingTheSetModeUnchecksAndClears() {
        preferences.saveNewKeyGestureStr("1,2,3,6");
        preferences.saveNewTempPass("temp");
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        CheckBox check = activity.findViewById(R.id.app_lock_check);
        check.setChecked(true);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(check.isChecked());
        assertFalse(preferences.getBooleanSetGesture());
        assertEquals("", preferences.getNewKeyGestureStr());
        assertEquals("", preferences.getNewTempPass());
    }

    @Test
    public void uncheckingTurnsTheLockOffAndClearsTheGesture() {
        preferences.setBooleanSetGesture(true);
        preferences.saveNewKeyGestureStr("1,2,3,6");
        preferences.saveNewTempPass("temp");
        K9.gestureInputCode = "1,2,3,6";
        SetGestureActivity activity = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        CheckBox check = activity.findViewById(R.id.app_lock_check);
        assertTrue(check.isChecked());
        check.setChecked(false);
        assertFalse(preferences.getBooleanSetGesture());
        assertEquals("", K9.gestureInputCode);
        assertEquals("", preferences.getNewKeyGestureStr());
        assertEquals("", preferences.getNewTempPass());
        assertEquals(View.GONE, activity.findViewById(R.id.change_gesture_layout).getVisibility());
    }
}
