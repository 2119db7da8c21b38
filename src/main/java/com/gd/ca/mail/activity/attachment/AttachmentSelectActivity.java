/*
 * Shows the attachment selection screen by inflating its layout when the activity is created, and
 * holds no other logic.
 */
package com.gd.ca.mail.activity.attachment;

import android.app.Activity;
import android.os.Bundle;

import com.gd.ca.mail.R;

public class AttachmentSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment_select);
	}

}
