/*
 * Runs the settings screen for the gesture lock: a checkbox shows and toggles whether the lock is
 * on, and a second row opens GestureEditActivity in mode 1 to change the gesture. Checking the box
 * stores nothing by itself; it starts GestureEditActivity in mode 0, and onActivityResult either
 * turns the setting on or unchecks it and clears it. Unchecking the box clears the stored gesture
 * data straight away. notifyLayoutChange keeps both rows' appearance in step with the current
 * state.
 */
package com.gd.ca.mail.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.crypt.CryptUtils;

public class SetGestureActivity extends BaseActivity{
	
	@InjectView(R.id.app_lock_check) CheckBox app_lock_check;
	@InjectView(R.id.open_gesture_layout) RelativeLayout open_gesture_layout;
	@InjectView(R.id.change_gesture_layout) RelativeLayout change_gesture_layout;
	
	protected int getContentViewLayout() {
		return R.layout.activity_set_gesture;
	}
	
	protected boolean hideTitleBar() {
		return false;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(R.string.title_activity_lock);
		
		setBtnLeft(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Preferences preferences = Preferences.getPreferences(context);
		// The box is set before its listener is attached, so restoring the saved state does not
		// launch GestureEditActivity.
		boolean b = Preferences.getPreferences(context).getBooleanSetGesture();
		app_lock_check.setChecked(b);
		app_lock_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Intent intent = new Intent(context, GestureEditActivity.class);
					// edit mode 0: set a new gesture
					intent.putExtra("edit_mode_str", 0);
					startActivityForResult(intent, REQUEST_CODE_SET);
				}else{
					notifyLayoutChange(isChecked);
					preferences.setBooleanSetGesture(isChecked);
					if (!isChecked) {
						// The CryptUtils call is skipped when no gesture code is held in memory,
						// because there is then no old code to pass as its first argument.
						if (!K9.gestureInputCode.isEmpty()) {
							CryptUtils.changeStoredPassGesture(context, K9.gestureInputCode, "");
						}
						K9.gestureInputCode = "";
						
			        	Preferences.getPreferences(context).saveNewKeyGestureStr("");
			        	Preferences.getPreferences(context).saveNewTempPass("");
					}
				}
			}
		});
		// Matches the rows to the saved state; when the lock is on, the change row is visible.
		notifyLayoutChange(b);
		change_gesture_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GestureEditActivity.class);
				// edit mode 1: change the existing gesture
				intent.putExtra("edit_mode_str", 1);
				startActivityForResult(intent, REQUEST_CODE_SET_UPDATE);
			}
		});
	}
	
	private void notifyLayoutChange(boolean b){
		if (b) {
			open_gesture_layout.setBackgroundResource(R.drawable.bg_setting_group_top_normal);
			change_gesture_layout.setVisibility(View.VISIBLE);
		} else {
			open_gesture_layout.setBackgroundResource(R.drawable.bg_setting_group_whole_normal);
			change_gesture_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only REQUEST_CODE_SET is handled in onActivityResult, so a result coming back from the
	 * change flow does nothing here.
	 */
	private static final int REQUEST_CODE_SET = 0x0101;
	private static final int REQUEST_CODE_SET_UPDATE = 0x0102;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// With RESULT_OK the box is already checked from the user's tap, so only the layout and
		// the stored flag need updating.
		if (requestCode == REQUEST_CODE_SET && resultCode == RESULT_OK) {
			notifyLayoutChange(true);
			Preferences.getPreferences(context).setBooleanSetGesture(true);
		}else if (requestCode == REQUEST_CODE_SET && resultCode == RESULT_CANCELED) {
			notifyLayoutChange(false);
			// Unchecking fires the checkbox listener, which also takes its unchecked path and
			// clears the gesture data a second time.
			app_lock_check.setChecked(false);
			Preferences.getPreferences(context).setBooleanSetGesture(false);
			Preferences.getPreferences(context).saveNewKeyGestureStr("");
			Preferences.getPreferences(context).saveNewTempPass("");
		}
		
	}
}
