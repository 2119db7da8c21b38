package com.gd.ca.mail.thirdview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning dialog whose title says what is loading. It stays until the caller dismisses it or
 * Back closes it.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
