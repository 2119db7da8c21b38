/*
 * Lets the user edit an account's display name. onNewIntent finds the account from the UUID extra
 * and fills the text view. The done button saves the entered name, or the email when the field is
 * blank, and closes the screen.
 */
package com.gd.ca.mail.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;

/**
 * 修改别名
 */
public class AliasActivity extends BaseActivity {

    @InjectView(R.id.mail_nickname)
    TextView aliasNameView;
    private Account mAccount;
    /**
     * The same extra key that intentDisplaySetting writes with the account UUID.
     */
    private static String EXTRA_ACCOUNT = "account";

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_alias;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the intent so that later getIntent calls return it; an unknown UUID gives a null
        // account and the screen finishes.
        setIntent(intent);
        final String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);

        if (mAccount == null) {
            finish();
        } else if (mAccount.getName() != null) {
            aliasNameView.setText(mAccount.getName());
        }
    }

    public static void actionDisplaySetting(Context context, Account account) {
        context.startActivity(intentDisplaySetting(context, account));
    }

    public static Intent intentDisplaySetting(Context context, Account account) {
        Intent intent = new Intent(context, AliasActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setBtnRight(getResources().getString(R.string.done_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is saved before finish, so it is stored before the screen closes.
                saveData();
                finish();
            }
        });

        setTitleText(getResources().getString(R.string.preferences_modify_nickname));
        // Called after the buttons and title are set, so it fills in the name for the launch
        // intent's account.
        onNewIntent(getIntent());
    }

    private void saveData() {
        String name = aliasNameView.getText().toString();
        // A name made only of spaces counts as blank. For example, "  " stores the email as the
        // name, while " Bob " is stored with its spaces.
        if (TextUtils.isEmpty(name.trim())) {
            mAccount.setName(mAccount.getEmail());
        } else {
            mAccount.setName(name);
        }
        mAccount.save(Preferences.getPreferences(this));
        // Services are updated after the account is saved.
        K9.setServicesEnabled(this);
    }

}
