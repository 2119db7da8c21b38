/*
 * Security settings screen for one account, opened through intentDisplaySafeSetting with the
 * account's UUID as an extra. onCreate resolves the account, routes both layout rows to onClick,
 * and mirrors the default-encrypt flag into a checkbox that saves each toggle at once. onClick
 * either opens ChangePassActivity for the account's email or shows the delete dialog that
 * onCreateDialog builds. Confirming asks SecurityEngine to delete the account's private key,
 * clears default encryption only if that succeeds, and closes the screen either way.
 */
package com.gd.ca.mail.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.activity.key.ChangePassActivity;
import com.gd.ca.mail.utils.ToastUtil;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;

public class SafeSettingActivity  extends BaseActivity implements View.OnClickListener{

    /**
     * The extra key that intentDisplaySafeSetting writes and onCreate reads back.
     */
    private static String EXTRA_ACCOUNT = "account";
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog. Any other id
     * falls through to the superclass.
     */
    private static final int DIALOG_DELETE_COMMIT = 0x301;
    private Account mAccount;
    /**
     * These three fields are filled by SafeSettingActivity$$ViewInjector.inject and nulled by its
     * reset, so they are package-private and not private.
     */
    @InjectView(R.id.account_change_safe_pass_layout)
     RelativeLayout account_change_safe_pass_layout;
    @InjectView(R.id.account_delete_safe_engine_layout)
    RelativeLayout account_delete_safe_engine_layout;
    @InjectView(R.id.private_key_auto_login_check)
    CheckBox private_key_auto_login_check;



    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_safe_setting;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }


    public static void actionDisplaySafeSetting(Context context, Account account){
        context.startActivity(intentDisplaySafeSetting(context, account));
    }

    public static Intent intentDisplaySafeSetting(Context context, Account account) {
        Intent intent = new Intent(context, SafeSettingActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // FLAG_ACTIVITY_NEW_TASK lets actionDisplaySafeSetting start the screen from a context
        // that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.account_setting_safe_config_text));
        // The left title-bar button only closes this screen.
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Reads the UUID back under the same key that intentDisplaySafeSetting wrote. Every
        // handler below works on mAccount; the screen closes when the UUID no longer resolves.
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount == null) {
            finish();
            return;
        }
        account_change_safe_pass_layout.setOnClickListener(this);
        account_delete_safe_engine_layout.setOnClickListener(this);

        // The box is checked before the listener is attached, so showing the stored value does not
        // trigger a save.
        private_key_auto_login_check.setChecked(mAccount.isDefaultEncrypt());
        private_key_auto_login_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAccount.setIsDefaultEncrypt(isChecked);
                // Every toggle is written to Preferences straight away. The screen has no separate
                // save step.
                mAccount.save(Preferences.getPreferences(getBaseContext().getApplicationContext()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.account_change_safe_pass_layout:
                Intent intent =new Intent(context,ChangePassActivity.class);
                // Only the email is passed to the password screen, under the key
                // "get_account_str", not the UUID.
                intent.putExtra("get_account_str",mAccount.getEmail());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case  R.id.account_delete_safe_engine_layout:
                   // With managed dialogs, onCreateDialog runs the first time this id is shown and
                   // the dialog is reused after that. Its message therefore carries the email that
                   // was formatted at that point.
                   showDialog(DIALOG_DELETE_COMMIT);
                break;
            default:
                //Do nothing
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog rv;
        switch (id){
            case DIALOG_DELETE_COMMIT:
                // Substitutes the account's email into the warning string resource.
                String message = String.format(getResources().getString(R.string.account_delete_safe_private_key_waring_text), mAccount.getEmail());
                rv = new AlertDialog.Builder(SafeSettingActivity.this)
                        .setTitle(R.string.account_delete_safe_private_key_waring_title_text)
                        .setMessage(message)
                        .setPositiveButton(
                                R.string.account_delete_safe_private_key_submit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                       // The dialog is dismissed before the engine call, so it is
                                       // gone even if the delete throws.
                                       dismissDialog(DIALOG_DELETE_COMMIT);
                                        try {
                                            // Default encryption is cleared and saved only if the
                                            // key delete did not throw. On SecurityEngineException
                                            // the setting is left as it was and the error is shown.
                                            SecurityEngine.getInstance().DeletePrivate(mAccount.getEmail());
                                            mAccount.setIsDefaultEncrypt(false);
                                            mAccount.save(Preferences.getPreferences(getBaseContext().getApplicationContext()));
                                        } catch (SecurityEngineException e) {
                                            e.printStackTrace();
                                            ToastUtil.show(context, e.getMessage());
                                        }
                                        // The screen closes after both success and failure. After
                                        // a failure, the toast is the only feedback the user gets.
                                        finish();
                                    }
                                })
                        .setNegativeButton(
                                R.string.account_delete_safe_private_key_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancel only closes the dialog. The key and the settings
                                        // are left unchanged and the screen stays open.
                                        dismissDialog(DIALOG_DELETE_COMMIT);
                                    }
                                }).create();
                break;
            default:
                rv = super.onCreateDialog(id);
                break;
        }

        return rv;
    }
}
