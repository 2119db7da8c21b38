/*
 * Decides what opens at launch. With the gesture lock set, it runs GestureEditActivity in check
 * mode and waits for its result; otherwise it goes on at once. Going on opens the add-account
 * screen when there are no accounts, else the main tab screen. The launcher then finishes.
 */
package com.gd.ca.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fsck.k9.Preferences;
import com.gd.ca.mail.activity.account.AddMultiAccountActivity;
import com.gd.ca.mail.gesture.GestureEditActivity;

/**
 * The start: the gesture check first while the app lock is on, then the add-account screen when
 * there is no account, else the main screen.
 */
public class LauncherActivity extends Activity {
    private static final int REQUEST_CODE_CHECK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Preferences.getPreferences(this).getBooleanSetGesture()) {
            Intent intent = new Intent(this, GestureEditActivity.class);
            intent.putExtra("edit_mode_str", GestureEditActivity.MODE_CHECK);
            startActivityForResult(intent, REQUEST_CODE_CHECK);
        } else {
            goOn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK, including backing out of the check, closes the launcher and
        // opens nothing.
        if (resultCode == RESULT_OK) {
            goOn();
        } else {
            finish();
        }
    }

    private void goOn() {
        if (Preferences.getPreferences(this).getAccounts().isEmpty()) {
            AddMultiAccountActivity.actionAddACount(this, false);
        } else {
            startActivity(new Intent(this, MainTabActivity.class));
        }
        // Finishing after either start keeps the launcher out of the back stack.
        finish();
    }
}
