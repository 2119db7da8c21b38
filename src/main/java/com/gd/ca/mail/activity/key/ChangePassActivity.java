/*
 * Lets the user change the server password held by the security engine for one account. A back
 * image in the title bar closes the screen, and the submit button is enabled only while the three
 * password fields pass validation. On submit it decrypts a stored password, logs into the local
 * device for the account passed in the intent, and calls ModifyServerPassword with the old and
 * repeated new password. Engine errors appear as a toast and leave the screen open.
 */
package com.gd.ca.mail.activity.key;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;

import com.fsck.k9.Preferences;
import com.fsck.k9.helper.Utility;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.crypt.CryptUtils;
import com.gd.ca.mail.utils.ToastUtil;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.UKeyManageInterface;

public class ChangePassActivity extends BaseActivity {
	private String account = null;
	@InjectView(R.id.private_key_old_password_edittext)
	EditText private_key_old_password_edittext;
	@InjectView(R.id.private_key_new_password_edittext)
	EditText private_key_new_password_edittext;
	@InjectView(R.id.private_key_repeat_password_edittext)
	EditText private_key_repeat_password_edittext;
	@InjectView(R.id.private_key_change_pass_submit)
	Button private_key_change_pass_submit;
	/**
	 * Intent extra key holding the account. If the extra is absent, account stays null and
	 * submitting does nothing.
	 */
	public static final String get_account_str = "get_account_str";

	/**
	 * 隐藏标题栏
	 */
	@Override
	protected boolean hideTitleBar() {
		return false;
	}

	/**
	 * 设置页面主view的布局
	 */
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_change_pass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing null makes BaseActivity show the back image instead of a text button.
		setBtnLeft(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These fields are set by injection inside super.onCreate, which is why listeners can be
		// attached here.
		private_key_change_pass_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		private_key_old_password_edittext.addTextChangedListener(passwordwatcher);
		private_key_new_password_edittext.addTextChangedListener(passwordwatcher);
		private_key_repeat_password_edittext.addTextChangedListener(passwordwatcher);
		Intent intent = getIntent();
		account = intent.getStringExtra(get_account_str);

	}

	private void changePassword() {
		String privatekey_oldpass = private_key_old_password_edittext.getText().toString();
		// The new password is read from the repeat field. While the button is enabled,
		// validateFields has already required it to equal the new-password field.
		String privatekey_newpass = private_key_repeat_password_edittext.getText().toString();
		String passwordCipher = null;
		try {
			if (account != null) {
				passwordCipher = Preferences.getPreferences(context).getNewPrivateKey();
				// The stored cipher is decrypted with K9.gestureInputCode, and the result is used
				// to log the account into the local device before the engine call.
				String password = CryptUtils.decryptPass(context, passwordCipher, K9.gestureInputCode);
				UKeyManageInterface.getInstance().loginLocalDevice(account, password);
				// 重置服务密码
				String engineid = SecurityEngine.getInstance().GetEngineStringAttribute(7);
				SecurityEngine.getInstance().ModifyServerPassword(engineid, privatekey_oldpass, privatekey_newpass);
				ToastUtil.show(context, this.getResources().getString(R.string.toast_password_reset_complete));
				// The screen closes only after ModifyServerPassword returns without throwing.
				finish();
			}
		} catch (SecurityEngineException e) {
			e.getStackTrace();
			ToastUtil.show(context, e.getMessage());
		}
	}

	/**
	 * Validate all fields and change the button enableButton state according
	 * to the result.
	 */
	private void validateFields() {
		final String oldpassword = private_key_old_password_edittext.getText().toString();
		final String password = private_key_new_password_edittext.getText().toString();
		final String repeatpassword = private_key_repeat_password_edittext.getText().toString();
		// For example, old "abc123", new "secret1" and repeat "secret1" enable the button. Old
		// "abc12" does not, because it needs more than five characters. The new field's length is
		// checked only through its equality with the repeat field.
		boolean enableButton = Utility.requiredFieldValid(private_key_old_password_edittext) && Utility.requiredFieldValid(private_key_new_password_edittext)
				&& Utility.requiredFieldValid(private_key_repeat_password_edittext) && oldpassword.length() > 5 && repeatpassword.length() > 5
				&& password.equals(repeatpassword);
		if (enableButton) {
			private_key_change_pass_submit.setEnabled(true);
		} else {
			private_key_change_pass_submit.setEnabled(false);
		}
	}

	private TextWatcher passwordwatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit in any of the three fields re-runs validation, so the button always
			// reflects their current contents.
			validateFields();
		}
	};

}
