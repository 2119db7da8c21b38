/*
 * Takes an email and password and checks the address form and that no account has it. It then
 * creates an account with an IMAP store URI and hands it to AccountConfigActivity. If that screen
 * answers with Result_Code, the main tab screen opens. Any other answer deletes the account again,
 * so an abandoned setup leaves no account behind.
 */
package com.gd.ca.mail.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.EmailAddressValidator;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.store.RemoteStore;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.MainTabActivity;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.utils.ToastUtil;
import com.gd.ca.mail.utils.Utils;

/**
 * Adds an account from its email and password: a provisional account carries them to the server
 * settings screen, which makes the real account once its checks pass.
 */
public class AddMultiAccountActivity extends BaseActivity {
    private static final String EXTRA_MAKE_DEFAULT = "makeDefault";

    private EditText mEmailView;
    private EditText mPasswordView;
    /** The provisional account while the server settings screen is open. */
    private Account mAccount;

    public static void actionAddACount(Context context, boolean makeDefault) {
        Intent i = new Intent(context, AddMultiAccountActivity.class);
        // makeDefault is not used here; onNext passes it unchanged to AccountConfigActivity.
        i.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        context.startActivity(i);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_add_multi_account;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.add_account_str));
        mEmailView = (EditText) findViewById(R.id.add_account_email);
        mPasswordView = (EditText) findViewById(R.id.add_account_password);
        findViewById(R.id.add_account_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    private void onNext() {
        String email = mEmailView.getText().toString().trim();
        // The password is not trimmed, so spaces at its ends stay part of it.
        String password = mPasswordView.getText().toString();
        if (!new EmailAddressValidator().isValidAddressOnly(email)) {
            ToastUtil.show(this, getString(R.string.toast_check_email_address));
        } else if (Utils.checkAccountExists(this, email)) {
            ToastUtil.show(this, getString(R.string.toast_account_exists));
        } else {
            mAccount = Preferences.getPreferences(this).newAccount();
            mAccount.setEmail(email);
            mAccount.setmEmailPass(password);
            ServerSettings settings = new ServerSettings(ServerSettings.Type.IMAP, email.split("@")[1], -1,
                    ConnectionSecurity.SSL_TLS_REQUIRED, AuthType.PLAIN, email, password, null);
            mAccount.setStoreUri(RemoteStore.createStoreUri(settings));
            // mAccount is kept so onActivityResult can delete the account if setup does not
            // finish.
            AccountConfigActivity.actionConfigAccountSettings(this, mAccount,
                    getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored and leave mAccount as it is.
        if (requestCode != AccountConfigActivity.Request_Code) {
            return;
        }
        if (resultCode == AccountConfigActivity.Result_Code) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        } else if (mAccount != null) {
            Preferences.getPreferences(this).deleteAccount(mAccount);
        }
        // Cleared in both cases, so a later result can't delete an account that setup kept or
        // delete it twice.
        mAccount = null;
    }
}
