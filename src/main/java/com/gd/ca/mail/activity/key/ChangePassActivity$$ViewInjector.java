/*
 * Binds the four views of the change-password layout to ChangePassActivity's fields by id, and
 * reset sets them back to null. ButterKnife.inject in BaseActivity.onCreate reaches this class for
 * the activity.
 */
package com.gd.ca.mail.activity.key;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class ChangePassActivity$$ViewInjector {
	/**
	 * Each id is looked up with findOptionalView and then checked for null. The first missing view
	 * throws IllegalStateException, and any fields after it stay unassigned. The target fields
	 * have no access modifier, so this class must stay in the same package.
	 */
	public static void inject(ButterKnife.Finder finder, final com.gd.ca.mail.activity.key.ChangePassActivity target, Object source) {
		View view;
		view = finder.findOptionalView(source, R.id.private_key_old_password_edittext);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + R.id.private_key_old_password_edittext
							+ "' for field 'private_key_old_password_edittext' was not found."
							+ " If this view is optional add '@Optional' annotation."
			);
		}
		target.private_key_old_password_edittext = (EditText) view;
		view = finder.findOptionalView(source, R.id.private_key_new_password_edittext);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + R.id.private_key_new_password_edittext
							+ "' for field 'private_key_new_password_edittext' was not found."
							+ " If this view is optional add '@Optional' annotation."
			);
		}
		target.private_key_new_password_edittext = (EditText) view;
		view = finder.findOptionalView(source, R.id.private_key_repeat_password_edittext);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + R.id.private_key_repeat_password_edittext
							+ "' for field 'private_key_repeat_password_edittext' was not found."
							+ " If this view is optional add '@Optional' annotation."
			);
		}
		target.private_key_repeat_password_edittext = (EditText) view;
		view = finder.findOptionalView(source, R.id.private_key_change_pass_submit);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + R.id.private_key_change_pass_submit
							+ "' for field 'private_key_change_pass_submit' was not found."
							+ " If this view is optional add '@Optional' annotation."
			);
		}
		target.private_key_change_pass_submit = (Button) view;
	}

	/**
	 * After this call, code that touches these fields on the activity will hit null.
	 */
	public static void reset(com.gd.ca.mail.activity.key.ChangePassActivity target) {
		target.private_key_old_password_edittext = null;
		target.private_key_new_password_edittext = null;
		target.private_key_repeat_password_edittext = null;
		target.private_key_change_pass_submit = null;
	}
}
