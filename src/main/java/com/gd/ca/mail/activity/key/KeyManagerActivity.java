/*
 * Screen where the user enters an email and password to log in to the local security device, store
 * a re-encrypted key password and hand the password back to the caller. onCreate wires the
 * listeners. When the EXTRA_ACCOUNT extra is present, it also fills and locks the email field and
 * looks up the Account with that email. Tapping the login button calls onNext. onNext copies both
 * fields and posts a show-dialog message, and for LOGIN_TYPE it runs the security-engine calls on
 * a worker thread. That thread reports only through mHandler messages, which drive the loading
 * dialog, the toasts and, on success, setResult.
 */
package com.gd.ca.mail.activity.key;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.helper.Utility;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.crypt.CryptUtils;
import com.gd.ca.mail.thirdview.LoadingDialog;
import com.gd.ca.mail.utils.ToastUtil;
import com.velrolor.GlobalSecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.UKeyManageInterface;
import com.velrolor.api.SecEngineException;

import java.util.List;

public class KeyManagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra holding the email to log in with. When set, the email field is locked and
	 * currentAccount is looked up from it.
	 */
	public static final String EXTRA_ACCOUNT = "extra_account";
	public static final int EXTRA_ACCOUNT_REQUESTCODE = 0x201;
	public static final int EXTRA_ACCOUNT_RESULTCODE = 0x202;
	public static final String EXTRA_ACCOUNT_EMAIL = "com.fsck.k9.PrivateKeySetupBasics.email";
	public static final String EXTRA_ACCOUNT_PASS = "com.fsck.k9.PrivateKeySetupBasics.password";
	public static final String EXTRA_ACCOUNT_REMMBER_PASS = "com.fsck.k9.PrivateKeySetupBasics.remember.password";
	public static final String EXTRA_ACCOUNT_REMMBER_SERVER = "com.fsck.k9.PrivateKeySetupBasics.remember.server";
	private static final String EXTRA_CURRENT_TYPE = "extra_current_type";
	@InjectView(R.id.login_private_key_edittext)
	EditText login_private_key_edittext;
	@InjectView(R.id.button_private_key_account_clear)	
	Button button_private_key_clear;
	@InjectView(R.id.button_private_key_password_clear)
	Button button_private_key_password_clear;
	@InjectView(R.id.private_key_choose_login)
	Button private_key_choose_login;
	@InjectView(R.id.private_key_password_edittext)
	EditText private_key_password_edittext;
	@InjectView(R.id.checkbox_password_visiable)
	CheckBox checkbox_password_visiable;
	@InjectView(R.id.private_key_forget_password)
	TextView private_key_forget_password;
	@InjectView(R.id.private_key_server_address)
	TextView private_key_server_address;
	
	private String currentEmail = null;
	/**
	 * Stays null when no email extra was passed or no stored account has exactly that email. In
	 * that case onNext leaves the IBC server as it already was in the GlobalSecurityEngine
	 * singleton.
	 */
	private Account currentAccount = null;
	private String emailString;
	private String passwordString;
	/**
	 * Set to true only by the success message, just before setResult, and it decides whether
	 * setResult returns RESULT_OK with the password.
	 */
	private boolean mCheckedDownSuccess = false;
	private LoadingDialog loadingDialog;
	private static final int DOWN_PRIVATE_KEY_SUCCESS = 0x01;
	private static final int DOWN_PRIVATE_KEY_FAILE = 0x02;
	private static final int DOWN_PRIVATE_KEY_REGISTER_SUCCESS = 0x03;
	private static final int DOWN_PRIVATE_KEY_REGISTER_FAILE = 0x04;
	private static final int DOWN_PRIVATE_KEY_NEED_ACTIVE = 0x05;
	private static final int DOWN_EMIAL_BY_MAUNAL = 0x06;
	private static final int show_loading_dialog_handler = 0x07;
	private static final int dismiss_loading_dialog_handler = 0x08;
	
	/**
	 * A Handler built with no Looper argument binds to the thread creating it, here the main
	 * thread that constructs the activity. This lets the worker thread in onNext hand all dialog
	 * and toast work back to the UI thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PRIVATE_KEY_SUCCESS:
				mCheckedDownSuccess = true;
				setResult();
				break;
			case DOWN_PRIVATE_KEY_FAILE:
				// obj carries the exception message. When that message is null, no toast is shown.
				String down_error = (String) msg.obj;
				if(down_error!=null){
					ToastUtil.show(context, down_error);
				}
				break;
			// Reached after registerMailId succeeded for an unknown user. It closes the dialog
			// itself, and the dismiss message sent afterwards by the worker closes the same dialog
			// again.
			case DOWN_PRIVATE_KEY_NEED_ACTIVE: //提示用户不存在
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				ToastUtil.show(context, getResources().getString(R.string.user_does_not_exist));
				break;
			// Each show message closes the dialog before and builds a new one, so later dismiss
			// messages reach the most recent dialog.
			case show_loading_dialog_handler:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				loadingDialog = new LoadingDialog(KeyManagerActivity.this);
				loadingDialog.setTitle(getResources().getString(R.string.private_key_loading_str));
				if(!loadingDialog.isShowing()){
					loadingDialog.show();
				}
				break;
			case dismiss_loading_dialog_handler: //关闭对话框。
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_key_manager;
	}

	@Override
	protected boolean hideTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing without setResult gives the caller RESULT_CANCELED, the same outcome as
		// setResult when the login did not succeed.
		setBtnLeft(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		checkbox_password_visiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				showPassword(b);
			}
		});
		
		/**
		 * 如果传入了邮箱地址，那么 EditText 为不可编辑。
		 */
		currentEmail = getIntent().getStringExtra(EXTRA_ACCOUNT);
		// Emails are compared with equals, so case and whitespace must match exactly. The first
		// match wins, and the account is then fetched again from Preferences by its uuid.
		if(currentEmail!=null){
			login_private_key_edittext.setText(currentEmail);
			login_private_key_edittext.setEnabled(false);
			/**
			 * 查找与该邮箱对应的帐号，作为当前帐号
			 */
			List<Account> accountList = Preferences.getPreferences(this).getAccounts();
			for(int i=0;i<accountList.size();i++){
				Account account = accountList.get(i);
				if(account.getEmail().equals(currentEmail)){
					currentAccount = Preferences.getPreferences(this).getAccount(account.getUuid());
					break;
				}
			}
		}
		
		
		private_key_choose_login.setOnClickListener(this);
		button_private_key_password_clear.setOnClickListener(this);
		private_key_forget_password.setOnClickListener(this);
		
		// Only password edits trigger validateFields, so the login button's enabled state is
		// recomputed when the password changes.
		private_key_password_edittext.addTextChangedListener(passwordwatcher);
		
		// K9.canRegister also decides, in onNext, whether an unknown-user login error leads to
		// registration.
		if(K9.canRegister){
			private_key_server_address.setVisibility(View.VISIBLE);
			private_key_server_address.setOnClickListener(this);
		}
	}

	/**
	 * 改变文本框中文字显示、隐藏状态
	 * 
	 * @param b
	 */
	private void showPassword(boolean b) {
		// The cursor offset is read before setInputType and restored after it, so toggling
		// visibility keeps the caret where the user left it.
		int index = private_key_password_edittext.getSelectionStart();
		if (b) {
			private_key_password_edittext
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			private_key_password_edittext
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		private_key_password_edittext.setSelection(index);
	}
	


	
	/**
	 * 下载私钥成功以后，需要返回到之前的页面
	 */
	private void setResult(){
		if(mCheckedDownSuccess){ //登陆成功，把密码返回给之前的页面
			Intent intent = new Intent();
			intent.putExtra(EXTRA_ACCOUNT_PASS,passwordString);
			intent.putExtra(EXTRA_ACCOUNT_REMMBER_PASS,true);
			// The caller receives the password typed in onNext plus a remember flag that is always
			// true.
			setResult(Activity.RESULT_OK,intent);
			finish();
		}else{
			finish();
		}
	}
	
	public enum MANAGE_TYPE {
		LOGIN_TYPE // 登陆类型
		, DOWNLOAD_TYPE // 下载私钥类型
	}

	/**
	 * Static, so the value is shared by every instance and outlives this screen. onNext starts the
	 * login thread only when it equals LOGIN_TYPE.
	 */
	public static MANAGE_TYPE CURRENT_TYPE;

	protected void onNext() {
		// Read on the main thread and captured as finals, because the worker thread below must not
		// touch the views.
		final String email = login_private_key_edittext.getText().toString();
		final String password = private_key_password_edittext.getText().toString();

		this.emailString = email;
		// Kept so setResult can return this password after the worker thread reports success.
		this.passwordString = password;
		
		// Posted rather than shown directly, so showing and dismissing the dialog both go through
		// mHandler in message order.
		mHandler.sendEmptyMessage(show_loading_dialog_handler);
		
		if (CURRENT_TYPE == MANAGE_TYPE.LOGIN_TYPE) { // 如果是登陆
			// The security-engine calls block, so they run off the main thread. Every outcome
			// reaches the UI only through mHandler.
			new Thread() {
				public void run() {
					try {
						Preferences preferences = Preferences.getPreferences(getBaseContext());
						// Runs before changePass further down, and both use K9.gestureInputCode.
						CryptUtils.initRandomPass(getBaseContext(), K9.gestureInputCode);
						/**
						 * 设置 IBC 服务器地址
						 */
						if(currentAccount!=null){
							if(currentAccount.ismOpenDomainIBCValue()&&currentAccount.ismOpenDomainValue()){
								GlobalSecurityEngine.getInstance().setIBCServer(currentAccount.getDomainIBCServer());
							}else{
								if(TextUtils.isEmpty(currentAccount.getPrivateKeyServer())){
									GlobalSecurityEngine.getInstance().setIBCServer(K9.ibcServerAddress);
								}else{
									GlobalSecurityEngine.getInstance().setIBCServer(currentAccount.getPrivateKeyServer());
								}
							}
						}
						/**
						 * 如果其他帐号已经登陆，那么需要在登陆之前退出其他登陆帐号。
						 */
						try {
							UKeyManageInterface.getInstance().logoutDevice();
						} catch (SecurityEngineException e) {
							// Any SecurityEngineException from logout is ignored, so the login
							// below still runs when no device session exists.
							e.getStackTrace();
						}
						// A failed login throws SecEngineException, which skips saving the key
						// password and the success message and goes to the handler below.
						UKeyManageInterface.getInstance().loginLocalDevice(email, password);
						
						String newKeyPass = CryptUtils.changePass(getBaseContext(), password, K9.gestureInputCode);
						preferences.saveNewPrivateKey(newKeyPass);
						mHandler.sendEmptyMessage(DOWN_PRIVATE_KEY_SUCCESS);
					} catch (SecEngineException e) {
						e.printStackTrace();
						if(K9.canRegister){ //可以注册
							if(e.getStatus()==20){ //用户不存在
								try {
									UKeyManageInterface.getInstance().registerMailId(email,password);
									mHandler.obtainMessage(DOWN_PRIVATE_KEY_NEED_ACTIVE, e.getMessage()).sendToTarget();
								} catch (SecEngineException e1) {
									e1.printStackTrace();
									mHandler.obtainMessage(DOWN_PRIVATE_KEY_FAILE, e1.getMessage()).sendToTarget();
								}
							}else{
								mHandler.obtainMessage(DOWN_PRIVATE_KEY_FAILE, e.getMessage()).sendToTarget();
							}
						}else{
							mHandler.obtainMessage(DOWN_PRIVATE_KEY_FAILE, e.getMessage()).sendToTarget();
						}
					}
					// Runs after success and after a caught SecEngineException alike, so the
					// dialog is closed in both cases. On success, setResult has usually already
					// finished the activity by then.
					mHandler.sendEmptyMessage(dismiss_loading_dialog_handler);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_private_key_password_clear:
			private_key_password_edittext.setText("");
			break;
		case R.id.private_key_choose_login:
			onNext();
			break;
		case R.id.private_key_server_address:
			/**
			 * 设置私钥服务器地址
			 */
			Intent intent = new Intent(KeyManagerActivity.this, ServerAddressActivity.class);
			if(currentAccount!=null){//帐号不为空时传入帐号 uuid
				intent.putExtra("account_uuid_string",currentAccount.getUuid());
			}
			startActivity(intent);
			break;
		case R.id.private_key_forget_password:
			/**
			 * 忘记密码，打开找回密码链接。
			 */
			final String account_email = login_private_key_edittext.getText().toString();
			// The email is appended to K9.forgetPassAddress without encoding, and an empty field
			// leaves the base address unchanged.
			String filter_mail = !TextUtils.isEmpty(account_email) ? account_email: "";
			if(!TextUtils.isEmpty(K9.forgetPassAddress)){
				String urlString = K9.forgetPassAddress+filter_mail;
				Uri uri = Uri.parse(urlString);  
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent2);
			}else{
				// Shown when no recovery address is configured, so no browser intent is started.
				ToastUtil.show(context, getResources().getString(R.string.can_not_find_link));
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 监听。密码不能为空。
	 */
	private TextWatcher passwordwatcher = new TextWatcher() {
		// Holds the text from the latest onTextChanged, which afterTextChanged reads for the
		// clear-button decision.
		private CharSequence text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			text = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validateFields();
			
			// The clear button appears only while the password is non-empty and its field has
			// focus, and is hidden otherwise.
			if (text.length() > 0 && private_key_password_edittext.isFocused()) {
				button_private_key_password_clear.setVisibility(View.VISIBLE);
			} else {
				button_private_key_password_clear.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 邮箱和密码都不为空时才可以登陆
	 */
	private void validateFields() {
		String account_email = login_private_key_edittext.getText().toString();
		boolean account_email_entered = Utility.requiredFieldValid(login_private_key_edittext);
		boolean account_password_entered = Utility.requiredFieldValid(private_key_password_edittext);
		// The login button is enabled only when both the email and the password fields pass
		// Utility.requiredFieldValid.
		boolean isValid = account_email_entered &&  account_password_entered;
		if (isValid) {
			private_key_choose_login.setEnabled(true);
		} else {
			private_key_choose_login.setEnabled(false);
		}
	}
}
