/*
 * Shows the settings for one mail account, found by the UUID in the intent. onCreate copies the
 * account list, loads the account through onNewIntent, and ties the sync-deletions checkbox to the
 * saved account. The rows open the alias or server config screens, or delete the account after a
 * confirmation dialog. The safe row logs in to the local key device on a worker thread before it
 * opens the safe settings. That thread reaches the UI through mHandler messages, which show or
 * dismiss a loading dialog or open the key manager; the key manager's result then leads on to the
 * safe settings.
 */
package com.gd.ca.mail.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.InjectView;
import butterknife.OnClick;

import com.fsck.k9.Account;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.Preferences;
import com.fsck.k9.activity.ConfirmationDialog;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.account.AccountConfigEditActivity;
import com.gd.ca.mail.activity.account.AddMultiAccountActivity;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.activity.key.KeyManagerActivity;
import com.gd.ca.mail.crypt.CryptUtils;
import com.gd.ca.mail.thirdview.LoadingDialog;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.UKeyManageInterface;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AccountSettingActivity extends BaseActivity {

    /**
     * These are the message codes that mHandler handles. The worker thread in OnClickAction posts
     * them so that dialog and activity changes run on the handler's thread.
     */
    private static final int dismiss_loading_dialog_handler = 8;
    private static final int show_loading_dialog_handler = 7;
    private static final int goto_keymanage_handler = 6;
    private Account mAccount;
    private Account mDefaultAccount;
    /**
     * A copy of all accounts, taken in onCreate and refilled by refresh. The delete confirmation
     * picks the new default account from it.
     */
    private List<BaseAccount> accounts;
    @InjectView(R.id.delete_email_synchronize_from_server_check)
    CheckBox delete_email_synchronize_from_server_check;

    /**
     * Set to this in onCreate; the listeners and the worker thread use it as their Context.
     */
    private Context context;

    /**
     * Holds only the latest loading dialog. A show message replaces it and a dismiss message
     * closes it.
     */
    private LoadingDialog loadingDialog;
    private static final int DIALOG_REMOVE_ACCOUNT = 1;

    /**
     * Intent extra key for the account UUID. intentDisplaySetting writes it and onNewIntent reads
     * it.
     */
    private static String EXTRA_ACCOUNT = "account";
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case goto_keymanage_handler:
                    // The key manager reads its mode from a static field, so the field is set just
                    // before the activity starts.
                    KeyManagerActivity.CURRENT_TYPE = KeyManagerActivity.MANAGE_TYPE.LOGIN_TYPE;
                    Intent intent = new Intent(AccountSettingActivity.this, KeyManagerActivity.class);
                    intent.putExtra("extra_account", mAccount.getEmail());
                    // The result comes back in onActivityResult under request code 0x201.
                    startActivityForResult(intent, 0x201);
                    break;
                case dismiss_loading_dialog_handler:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case show_loading_dialog_handler:
                    // A new dialog is created on each show and replaces one still showing; dismiss
                    // acts only on the latest one.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(AccountSettingActivity.this);
                    loadingDialog.setTitle(getResources().getString(R.string.private_key_loading_str));
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    public static void actionDisplaySetting(Context context, Account account) {
        context.startActivity(intentDisplaySetting(context, account));
    }

    /**
     * The intent carries only the account's UUID. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an activity start it.
     */
    public static Intent intentDisplaySetting(Context context, Account account) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the intent so that later getIntent calls return it, then looks up the UUID in
        // Preferences. A missing or unknown UUID gives a null account, and the screen finishes.
        setIntent(intent);
        final String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);

        if (mAccount == null) {
            finish();
        } else {
            String title = mAccount.getEmail();
            setTitleText(title);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_account_setting;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onNewIntent runs and before any click handler or thread uses context.
        context = this;
        setBtnLeft(null, new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accounts = new ArrayList<>();
        accounts.addAll(Preferences.getPreferences(this).getAccounts());
        // Reuses onNewIntent to load mAccount and the title from the launch intent.
        onNewIntent(getIntent());
        // the account no longer exists and the activity is already finishing
        if (mAccount == null) {
            return;
        }
        // The checkbox takes the stored setting before its listener is attached, so this
        // setChecked does not trigger a save.
        boolean value = mAccount.syncRemoteDeletions();
        delete_email_synchronize_from_server_check.setChecked(value);
        delete_email_synchronize_from_server_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the new value and saves the account at once.
                mAccount.setSyncRemoteDeletions(isChecked);
                mAccount.save(Preferences.getPreferences(context));
            }
        });
    }

    @OnClick({R.id.account_setting_name_layout, R.id.account_setting_config_layout, R.id.account_setting_safe_layout, R.id.account_setting_delete_layout})
    void OnClickAction(View view) {
        switch (view.getId()) {
            case R.id.account_setting_name_layout:
                AliasActivity.actionDisplaySetting(context, mAccount);
                break;
            case R.id.account_setting_config_layout:
                AccountConfigEditActivity.actionAccountEditSettings(context, mAccount, false);
                break;
            case R.id.account_setting_safe_layout:
                // The show message is posted before the thread starts, so the loading dialog is
                // visible while the key work runs. The dismiss message at the end of run hides it.
                mHandler.sendEmptyMessage(show_loading_dialog_handler);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Preferences preferences = Preferences.getPreferences(context);
                            // The stored encrypted key password. When none is stored, the user is
                            // sent to the key manager instead of logging in here.
                            String newKeyCiphertext = preferences.getNewPrivateKey();
                            if (TextUtils.isEmpty(newKeyCiphertext)) {
                                mHandler.sendEmptyMessage(goto_keymanage_handler);
                            } else {
                                // The password is decrypted with the gesture code held in
                                // K9.gestureInputCode.
                                String keyPass = CryptUtils.decryptPass(context, newKeyCiphertext, K9.gestureInputCode);
                                try {
                                    // Any current device session is logged out first. A failure
                                    // there is ignored, so the login below still runs.
                                    UKeyManageInterface.getInstance().logoutDevice();
                                } catch (SecurityEngineException e) {
                                    e.getStackTrace();
                                }
                                try {

                                    // Logs in to the local device with the account's email and the
                                    // decrypted password. A failure is rethrown as
                                    // SecEngineException with the same status.
                                    SecurityEngine.getInstance().LoginLocalDevice(1, mAccount.getEmail(), keyPass);
                                } catch (SecurityEngineException e) {
                                    e.printStackTrace();
                                    throw new SecEngineException(e.getStatus());
                                }
                                // Reached only after a successful login. The safe settings screen
                                // is started straight from the worker thread through context.
                                SafeSettingActivity.actionDisplaySafeSetting(context, mAccount);
                            }
                        } catch (SecurityEngineException e) {
                            e.getStackTrace();
                            // When a SecurityEngineException reaches this catch, the user is sent
                            // to the key manager to log in there.
                            mHandler.sendEmptyMessage(goto_keymanage_handler);
                        }

                        mHandler.sendEmptyMessage(dismiss_loading_dialog_handler);
                    }
                }.start();
                break;
            case R.id.account_setting_delete_layout:
                onDeleteAccount();
                break;
            default:
                break;
        }
    }

    /**
     * showDialog uses the managed dialog: onCreateDialog builds it once, and onPrepareDialog
     * updates its message each time it is shown.
     */
    private void onDeleteAccount() {
        showDialog(DIALOG_REMOVE_ACCOUNT);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REMOVE_ACCOUNT:
                // On confirmation the Runnable runs these steps in order: move the default if
                // needed, remove the account from the controller and from Preferences, delete its
                // local store and private key, update services, refresh, and finish.
                dialog = ConfirmationDialog.create(this, id, R.string.account_delete_dlg_title,
                        getString(R.string.account_delete_dlg_instructions_fmt, mAccount.getDescription()),
                        R.string.okay_action, R.string.cancel_action, new Runnable() {
                            @Override
                            public void run() {
                                if (mAccount instanceof Account) {
                                    Account realAccount;
                                    // When this account is the default, the first account with a
                                    // different UUID becomes the default before this one is
                                    // removed. Otherwise, or if there is no other account, the
                                    // default is left as it is.
                                    boolean isDefault = mAccount.getUuid().equals(Preferences.getPreferences(context).getDefaultAccount().getUuid());
                                    for (BaseAccount account : accounts) {
                                        realAccount = (Account) account;
                                        if (isDefault && !realAccount.getUuid().equals(mAccount.getUuid())) {
                                            mDefaultAccount = realAccount;
                                            Preferences.getPreferences(context).setDefaultAccount(mDefaultAccount);
                                            break;
                                        }
                                    }
                                    realAccount = mAccount;
                                    MessagingController.getInstance(getApplication()).deleteAccount(AccountSettingActivity.this, realAccount);
                                    Preferences.getPreferences(AccountSettingActivity.this).deleteAccount(realAccount);
                                    // The local store and the private key are deleted after the
                                    // controller and Preferences deletions. Errors here are
                                    // swallowed so the screen still closes.
                                    try {
                                        realAccount.getLocalStore().delete();
                                        UKeyManageInterface.getInstance().deletePrivate(realAccount.getEmail());
                                    } catch (Exception e) {
                                        // Ignore
                                    }

                                    // Services are updated now that one account is gone.
                                    K9.setServicesEnabled(AccountSettingActivity.this);
                                    refresh();
                                    finish();
                                }
                            }
                        });

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog d) {
        // The dialog is used as an AlertDialog so that its message can be replaced.
        AlertDialog alert = (AlertDialog) d;
        switch (id) {
            case DIALOG_REMOVE_ACCOUNT:
                // The message is rebuilt on every show because showDialog reuses the dialog from
                // onCreateDialog, and the description may have changed since then.
                alert.setMessage(getString(R.string.account_delete_dlg_instructions_fmt, mAccount.getDescription()));
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, d);
    }

    /**
     * Reloads the accounts after a delete. With none left, it opens the add-account screen and
     * finishes. Otherwise it tells each registered MessagingListener about the deletion.
     */
    private void refresh() {
        accounts.clear();
        accounts.addAll(Preferences.getPreferences(this).getAccounts());
        if (accounts.size() < 1) {
            AddMultiAccountActivity.actionAddACount(this, false);
            finish();
        } else {
            final MessagingController controller = MessagingController.getInstance(getApplication());
            final ConcurrentMap<BaseAccount, String> pendingWork = new ConcurrentHashMap<BaseAccount, String>();
            pendingWork.clear();
            for (BaseAccount account : accounts) {
                pendingWork.put(account, "true");
            }
            for (MessagingListener l : controller.getAccountListener()) {
                // Each listener gets the first account in the reloaded list; for example, with
                // accounts [A, B] left, every listener receives A.
                l.accountDelete((Account) accounts.get(0));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0x201 is the key manager opened by mHandler. When it returns data, the safe
        // settings screen opens for this account.
        if (requestCode == 0x201 && data != null) {
            SafeSettingActivity.actionDisplaySafeSetting(context, mAccount);
        }
    }
}
