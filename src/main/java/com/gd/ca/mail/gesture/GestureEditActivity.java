package com.gd.ca.mail.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.crypt.CryptUtils;

/**
 * The gesture screen. The extra edit_mode_str chooses the mode: 0 sets a new gesture (drawn twice),
 * 1 changes it (the stored one first, then a new one twice), MODE_CHECK checks the stored one at
 * the start and offers the forgotten-gesture path. A right gesture sets K9.gestureInputCode and
 * returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class GestureEditActivity extends BaseActivity implements GestureGridView.OnGestureListener {

	private static final int MODE_SET = 0;
	private static final int MODE_CHANGE = 1;
	public static final int MODE_CHECK = 2;
	private static final int MIN_POINTS = 4;
	private static final int REQUEST_CODE_FORGET = 1;

	private int mode;
	/** In change mode: whether the stored gesture has been drawn. */
	private boolean oldGestureRight;
	/** The first of the two drawings of a new gesture. */
	private String firstCode;
	private TextView tip;
	private GestureGridView grid;

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_gesture_edit;
	}

	@Override
	protected boolean hideTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.title_activity_lock);
		mode = getIntent().getIntExtra("edit_mode_str", MODE_SET);
		tip = (TextView) findViewById(R.id.gesture_tip);
		grid = (GestureGridView) findViewById(R.id.gesture_grid);
		grid.setOnGestureListener(this);
		tip.setText(mode == MODE_SET ? R.string.gesture_draw_new_str : R.string.gesture_draw_old_str);
		if (mode == MODE_CHECK) {
			View forget = findViewById(R.id.gesture_forget);
			forget.setVisibility(View.VISIBLE);
			forget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Account account = Preferences.getPreferences(context).getDefaultAccount();
					Intent intent = new Intent(context, GestureForgetActivity.class);
					intent.putExtra(GestureForgetActivity.EXTRA_ACCOUNT, account == null ? null : account.getUuid());
					startActivityForResult(intent, REQUEST_CODE_FORGET);
				}
			});
		} else {
			setBtnLeft(null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onGesture(String code) {
		Preferences preferences = Preferences.getPreferences(context);
		if (mode == MODE_CHECK || (mode == MODE_CHANGE && !oldGestureRight)) {
			if (!code.equals(preferences.getNewKeyGestureStr())) {
				grid.showWrong();
				tip.setText(R.string.gesture_wrong_str);
			} else if (mode == MODE_CHECK) {
				done(code);
			} else {
				oldGestureRight = true;
				grid.clear();
				tip.setText(R.string.gesture_draw_new_str);
			}
		} else if (code.split(",").length < MIN_POINTS) {
			grid.showWrong();
			tip.setText(R.string.gesture_too_short_str);
		} else if (firstCode == null) {
			firstCode = code;
			grid.clear();
			tip.setText(R.string.gesture_draw_again_str);
		} else if (!firstCode.equals(code)) {
			firstCode = null;
			grid.showWrong();
			tip.setText(R.string.gesture_not_match_str);
		} else {
			// A stored key password is protected again under the new gesture (K9 still holds the old one).
			if (!code.equals(K9.gestureInputCode)) {
				CryptUtils.changeStoredPassGesture(context, K9.gestureInputCode, code);
			}
			preferences.saveNewKeyGestureStr(code);
			done(code);
		}
	}

	private void done(String code) {
		K9.gestureInputCode = code;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The forgotten-gesture screen answers RESULT_OK once the lock is cleared: the app goes on.
		if (requestCode == REQUEST_CODE_FORGET && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
