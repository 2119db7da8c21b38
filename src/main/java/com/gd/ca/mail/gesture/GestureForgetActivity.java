/*
 * Lets a user who forgot the gesture lock prove the account by re-entering its email and password,
 * and then clears the stored gesture. onCreate loads the account from the uuid passed under
 * EXTRA_ACCOUNT and prefills the email. It also wires the visibility checkbox and a password
 * watcher that updates the login and clear buttons. Click sends the login button to validAccount,
 * which opens DIALOG_NOTE when both the email and the password decoded from the account's store
 * URI match. Both dialog buttons reset the gesture settings and finish with RESULT_OK; only the
 * positive one opens GestureEditActivity first.
 */
package com.gd.ca.mail.gesture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.helper.Utility;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.store.RemoteStore;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.utils.ToastUtil;

public class GestureForgetActivity extends BaseActivity {
	
    /**
     * Key of the intent extra that holds the account uuid read in onCreate.
     */
    public static String EXTRA_ACCOUNT = "account";
	@InjectView(R.id.login_mail_account_edittext) EditText login_mail_account_edittext;
	@InjectView(R.id.button_account_clear_btn) Button button_account_clear_btn;
	@InjectView(R.id.login_mail_valid_login) Button login_mail_valid_login;
	@InjectView(R.id.login_mail_password_clear_btn) Button login_mail_password_clear_btn;
	@InjectView(R.id.login_mail_password_edittext) EditText login_mail_password_edittext;
	@InjectView(R.id.checkbox_valid_password_visiable) CheckBox checkbox_valid_password_visiable;
	
	/**
	 * Stays null only when the uuid matched no account, and in that case onCreate finishes the
	 * activity.
	 */
	private Account mAccount;
	/**
	 * Filled from the two edit texts each time validAccount runs, and not read anywhere else in
	 * this class.
	 */
	private String email, password;

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_gesture_forget;
	}

	@Override
	protected boolean hideTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // The back button finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        setBtnLeft(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        checkbox_valid_password_visiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPassword(b);
			}
		});
        
        login_mail_password_edittext.addTextChangedListener(passwordWatcher);
        
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // When no account matches, the activity finishes and the email field is left empty; the
        // rest of the flow relies on mAccount being non-null.
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount == null) {
            finish();
        }else{
        	String title = mAccount.getEmail() ;
        	login_mail_account_edittext.setText(title);
        }
	}
	
	@OnClick({R.id.login_mail_valid_login, R.id.login_mail_password_clear_btn})
	void Click(View view){
		// Dispatches on view id because the same method is attached to both buttons.
		switch (view.getId()) {
		case R.id.login_mail_valid_login:
			validAccount();
			break;
		case R.id.login_mail_password_clear_btn:
			// Emptying the text fires passwordWatcher, which then hides the clear button again.
			login_mail_password_edittext.setText("");
			break;
		default:
			break;
		}
	}
	
	private void validAccount(){
		email = login_mail_account_edittext.getText().toString();
		password = login_mail_password_edittext.getText().toString();
		
		// The expected password comes from decoding the account's store URI, so the check compares
		// against the password saved for the remote store.
		ServerSettings serverSettings = RemoteStore.decodeStoreUri(mAccount.getStoreUri());
		// Both values must match exactly, with no trimming, so for example a trailing space in
		// either field fails the check.
		if(email.equals(mAccount.getEmail()) && password.equals(serverSettings.password)){
			// showDialog builds the dialog through onCreateDialog on the first call for this id
			// and reuses it on later calls.
			showDialog(DIALOG_NOTE);
		}else{
			ToastUtil.show(context, getResources().getString(R.string.email_password_error));
		}
	}
	
	// 验证元素是否输入
    private void validateFields() {
        // Both fields must pass for login to be enabled. This runs only from passwordWatcher, so
        // editing the email field alone never re-evaluates it.
        boolean valid = (Utility.requiredFieldValid(login_mail_account_edittext) && Utility.requiredFieldValid(login_mail_password_edittext));
        if(valid){
        	login_mail_valid_login.setEnabled(true);
        }else{
        	login_mail_valid_login.setEnabled(false);
        }
    }
    
    //密码的显示
    private void showPassword(boolean b){
        // The caret is saved before the input type changes and restored afterwards, so toggling
        // visibility leaves the cursor where it was.
        int selectionStart = login_mail_password_edittext.getSelectionStart();
        if(b){
        	login_mail_password_edittext.setInputType(145);
        }else{
        	login_mail_password_edittext.setInputType(129);
        }
        login_mail_password_edittext.setSelection(selectionStart);
    }
    
    private TextWatcher passwordWatcher = new TextWatcher(){
        // Holds the text from the last onTextChanged call so that afterTextChanged can test its
        // length.
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            temp = s ;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        	
        }
        
        @Override
        public void afterTextChanged(Editable s){
            validateFields();
            // The clear button shows only while the password field both has text and has focus;
            // otherwise GONE removes it from the layout.
            if (temp.length() > 0 && login_mail_password_edittext.isFocused()){
            	login_mail_password_clear_btn.setVisibility(View.VISIBLE);
            }else{
            	login_mail_password_clear_btn.setVisibility(View.GONE);
            }           
        }
    };
    /**
     * Dialog id passed to showDialog by validAccount and matched in onCreateDialog.
     */
    private static final int DIALOG_NOTE = 1;
    @Override
    public Dialog onCreateDialog(int id){
        switch(id){
        case DIALOG_NOTE:
        	return new AlertDialog.Builder(this)
            .setMessage(getResources().getString(R.string.did_you_reset_gesture_password))
            .setPositiveButton(getString(R.string.okay_action),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Turns the gesture lock off, blanks the stored gesture string, temporary pass
                	// and private key, and clears the in-memory code in K9, then opens
                	// GestureEditActivity so a new gesture can be set.
                	Preferences.getPreferences(getBaseContext()).setBooleanSetGesture(false);
		        	Preferences.getPreferences(getBaseContext()).saveNewKeyGestureStr("");
		        	Preferences.getPreferences(getBaseContext()).saveNewTempPass("");
		        	Preferences.getPreferences(getBaseContext()).saveNewPrivateKey("");
		        	K9.gestureInputCode = "";
		        	Intent intent = new Intent(context, GestureEditActivity.class);
		        	startActivity(intent);
		        	// setResult is called before finish so that the caller receives RESULT_OK
		        	// rather than the default.
		        	GestureForgetActivity.this.setResult(RESULT_OK);
                	finish();
                }
            })
            .setNegativeButton(getString(R.string.cancel_action),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Performs the same reset as the positive button but skips
                	// GestureEditActivity, so the lock is left off with no gesture stored.
                	Preferences.getPreferences(getBaseContext()).setBooleanSetGesture(false);
		        	Preferences.getPreferences(getBaseContext()).saveNewKeyGestureStr("");
		        	Preferences.getPreferences(getBaseContext()).saveNewTempPass("");
		        	Preferences.getPreferences(getBaseContext()).saveNewPrivateKey("");
		        	K9.gestureInputCode = "";
                	GestureForgetActivity.this.setResult(RESULT_OK);
                	finish();
                }
            })
            .create();
        }
        
        // Any id other than DIALOG_NOTE gets no dialog.
        return null;
    }
}
