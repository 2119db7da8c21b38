/*
 * Lets the user edit one account's incoming (POP3 or IMAP) and outgoing SMTP server settings on a
 * single form, then checks both servers before saving. onCreate decodes the account's store and
 * transport URIs into the form. Each SSL checkbox maps to one of two connection-security values
 * and rewrites its port field with that protocol's default port when toggled. Saving writes a new
 * store URI and starts an incoming check; on success the handler writes the transport URI and
 * starts an outgoing check, and on that success saves the account as the default and finishes. The
 * loading dialog is shown and dismissed only through messages to the same handler.
 */
package com.gd.ca.mail.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.account.AccountCreator;
import com.fsck.k9.activity.setup.AccountSetupCheckSettings;
import com.fsck.k9.activity.setup.AccountSetupOptions;
import com.fsck.k9.activity.setup.AuthTypeHolder;
import com.fsck.k9.activity.setup.ConnectionSecurityHolder;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.service.MailService;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.thirdview.LoadingDialog;
import com.gd.ca.mail.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountConfigEditActivity extends BaseActivity {
    /**
     * Intent extra keys; the launchers below write the same keys as string literals, so renaming
     * only one side breaks the lookup in onCreate.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_EDIT_DEFAULT = "editDefault";
    private static final String STATE_SECURITY_TYPE_POSITION = "stateSecurityTypePosition";
    private static final String STATE_AUTH_TYPE_POSITION = "authTypePosition";
    private Account mAccount;
    private boolean mEditDefault;
    private int mCurrentAuthTypeViewPosition;
    private ServerSettings.Type mStoreType;
    /**
     * One instance runs both the incoming and the outgoing check and is handed this activity's
     * handler, whose cases 1 to 3 cover incoming pass, outgoing pass and failure.
     */
    private SetupCheckSetting setupCheckSetting = new SetupCheckSetting();
    /**
     * Message codes for showing and hiding the loading dialog; they sit apart from the
     * check-result codes 1 to 3 that go to the same handler.
     */
    private static final int show_loading_dialog_handler = 257;
    private static final int dismiss_loading_dialog_handler = 258;
    private LoadingDialog loadingDialog;
    /**
     * Container the inflated server form is added to in onCreate; it must already be bound when
     * onCreate reaches that step, or the addView call fails with a NullPointerException.
     */
    @InjectView(R.id.edit_pref_server)
    FrameLayout editPrefServerLayout;
    View dataView;
    EditText pref_server_account;
    EditText item_server_recv;
    EditText item_password_recv;
    EditText item_port_recv;
    CheckBox rec_switch_button;

    EditText item_server_send;
    EditText item_password_send;
    EditText item_port_send;
    CheckBox send_switch_button;
    private TextView tv_recv_config;
    private TextView tv_send_config;

    Context context;

    /**
     * Order matters: index 0 is the unchecked (no encryption) state and index 1 the checked
     * SSL/TLS state, and both getSelectedSecurity and getSecurityTypeValue rely on it.
     */
    private ConnectionSecurity[] mConnectionSecurityChoices = {
            ConnectionSecurity.NONE,
            ConnectionSecurity.SSL_TLS_REQUIRED
    };

    /**
     * Starts the editor without an action, so onCreate treats it as a non-edit launch and resets
     * the delete policy; isEdit only locks the username field.
     */
    public static void actionAccountEditSettings(Context context, Account account, boolean isEdit) {
        Intent i = new Intent(context, AccountConfigEditActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("editDefault", isEdit);
        context.startActivity(i);
    }

    /**
     * Same intent as intentActionAccountEditSettings, started at once; editDefault is not set, so
     * the username stays editable.
     */
    public static void actionAccountEditSettings(Context context, Account account) {
        context.startActivity(intentActionAccountEditSettings(context, account));
    }


    /**
     * An ACTION_EDIT intent makes onCreate keep the delete policy and onActivityResult take the
     * save-and-finish branch; the new-task flag lets it be started from a non-activity context.
     */
    public static Intent intentActionAccountEditSettings(Context context, Account account) {
        Intent i = new Intent(context, AccountConfigEditActivity.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("account", account.getUuid());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_account_config_eidt;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initDataView, which inflates through this context; the holders and
        // toasts built later read it too.
        context = this;

        // The left button closes without saving; the right button starts the save-and-check chain
        // in onSaveAction.
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.account_setting_server_config_text));
        setBtnRight(getResources().getString(R.string.okay_action), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveAction();
            }
        });

        //处理dataview
        initDataView();
        if (dataView != null) {
            editPrefServerLayout.addView(dataView);
        }
        // A uuid in the saved state, when present, replaces the one from the intent.
        final String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        mEditDefault = getIntent().getBooleanExtra(EXTRA_EDIT_DEFAULT, false);
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
            String uuid = savedInstanceState.getString(EXTRA_ACCOUNT);
            mAccount = Preferences.getPreferences(this).getAccount(uuid);
        }
        // Only an ACTION_EDIT launch keeps the current delete policy; any other launch resets it
        // below to the default for the incoming server type.
        final boolean editSettings = Intent.ACTION_EDIT.equals(getIntent().getAction());

        try {
            // Either decode can throw; any exception from here on skips the rest of the form
            // setup, including the replacement listeners, and only shows a toast.
            ServerSettings incomeSettings = RemoteStore.decodeStoreUri(mAccount.getStoreUri());
            ServerSettings outSettings = Transport.decodeTransportUri(mAccount.getTransportUri());

            //处理signinsetting
            if (incomeSettings.username != null) {
                pref_server_account.setText(incomeSettings.username);
                // With editDefault set the username is shown but locked; it is still read back on
                // save for both servers.
                if (mEditDefault) {
                    pref_server_account.setEnabled(false);
                }
            }
            if (incomeSettings.password != null) {
                item_password_recv.setText(incomeSettings.password);
            }
            if (outSettings.password != null) {
                item_password_send.setText(outSettings.password);
            }

            //switch server type

            mStoreType = incomeSettings.type;
            // mStoreType is assigned just above so that the checkbox listeners, which can fire on
            // setChecked below, already pick the default port for the right incoming protocol.
            // Only POP3 and IMAP change the heading; any other type leaves the layout's text.
            if (ServerSettings.Type.POP3 == incomeSettings.type) {
                tv_recv_config.setText(getResources().getString(R.string.POP_receiving_server));
            } else if (ServerSettings.Type.IMAP == incomeSettings.type) {
                tv_recv_config.setText(getResources().getString(R.string.IMAP_receiving_server));
            }

            ConnectionSecurity incomingSecurity = incomeSettings.connectionSecurity;
            ConnectionSecurity outSecurity = outSettings.connectionSecurity;

            // A stored NONE leaves the box unchecked and any other value, including null, checks
            // it; saving reads the box back through getSelectedSecurity, so a checked box is
            // always written as SSL_TLS_REQUIRED.
            boolean incomingSecurityCheck = getSecurityTypeValue(incomingSecurity);
            rec_switch_button.setChecked(incomingSecurityCheck);

            boolean outSecurityCheck = getSecurityTypeValue(outSecurity);
            send_switch_button.setChecked(outSecurityCheck);


            if (!editSettings) {
                mAccount.setDeletePolicy(AccountCreator.getDefaultDeletePolicy(incomeSettings.type));
            }
            //server address
            if (incomeSettings.host != null) {
                item_server_recv.setText(incomeSettings.host);
            }
            if (outSettings.host != null) {
                item_server_send.setText(outSettings.host);
            }

            // Ports are filled only after setChecked, so a stored port overwrites any default a
            // listener has just written; a port of -1 leaves whatever the field already holds.
            if (incomeSettings.port != -1) {
                item_port_recv.setText(Integer.toString(incomeSettings.port));
            }
            if (outSettings.port != -1) {
                item_port_send.setText(Integer.toString(outSettings.port));
            }

            //对switch checkbox 改变之后的状态进行判断
            rec_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
                    updatePortFromSecurityType(isChecked,item_port_recv);
                }
            });
            // Together with the call just above, these replace the listeners set in initDataView
            // with equivalent ones, so toggling behaves the same afterwards.
            send_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
                    updateSendPortFromSecurityType(isChecked,item_port_send);
                }
            });

        } catch (Exception e) {
            // Logs and toasts the error; the form stays open with whatever fields were filled
            // before the exception.
            failure(e);
        }
    }

    /**
     * Inflates the server form without a parent, so onCreate adds it to editPrefServerLayout
     * itself, and caches every field used later. Port fields accept only digits but can still be
     * left empty, which makes parseInt throw on save.
     */
    private void initDataView() {
        dataView = LayoutInflater.from(context).inflate(R.layout.layout_pref_server, null);
        // Signin
        pref_server_account = (EditText) dataView.findViewById(R.id.pref_server_account);
        //income
        item_server_recv = (EditText) dataView.findViewById(R.id.item_server_recv);
        item_password_recv = (EditText) dataView.findViewById(R.id.item_password_recv);
        item_port_recv = (EditText) dataView.findViewById(R.id.item_port_recv);
        rec_switch_button = (CheckBox) dataView.findViewById(R.id.rec_switch_button);
        //out
        item_server_send = (EditText) dataView.findViewById(R.id.item_server_send);
        item_password_send = (EditText) dataView.findViewById(R.id.item_password_send);
        item_port_send = (EditText) dataView.findViewById(R.id.item_port_send);
        send_switch_button = (CheckBox) dataView.findViewById(R.id.send_switch_button);
        tv_recv_config = (TextView) dataView.findViewById(R.id.tv_recv_config);
        tv_send_config = (TextView) dataView.findViewById(R.id.tv_send_config);

        item_port_recv.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        item_port_send.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // Listeners are attached before onCreate calls setChecked, so showing a stored SSL state
        // also writes a default into the port field until the stored port replaces it.
        rec_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
                updatePortFromSecurityType(isChecked,item_port_recv);
            }
        });
        send_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
                updateSendPortFromSecurityType(isChecked,item_port_send);
            }
        });
    }

    /**
     * The incoming default depends on mStoreType, which stays null until onCreate has decoded the
     * store URI.
     */
    private void updatePortFromSecurityType(boolean value ,EditText portView) {
        ConnectionSecurity securityType = getSelectedSecurity(value);
        portView.setText(String.valueOf(AccountCreator.getDefaultPort(securityType, mStoreType)));
    }

    /**
     * Outgoing counterpart that always asks for the SMTP default port.
     */
    private void updateSendPortFromSecurityType(boolean value ,EditText portView) {
        ConnectionSecurity securityType = getSelectedSecurity(value);
        portView.setText(String.valueOf(AccountCreator.getDefaultPort(securityType, ServerSettings.Type.SMTP)));
    }

    /**
     * Maps the checkbox state to a security value: true returns choice 1 (SSL_TLS_REQUIRED), false
     * returns choice 0 (NONE). The holders are rebuilt on each call and only their
     * connectionSecurity is read.
     */
    private ConnectionSecurity getSelectedSecurity(boolean value) {
        ConnectionSecurityHolder[] holders = new ConnectionSecurityHolder[mConnectionSecurityChoices.length];
        for (int i = 0, length = mConnectionSecurityChoices.length; i < length; i++) {
            ConnectionSecurity connectionSecurity = mConnectionSecurityChoices[i];
            holders[i] = new ConnectionSecurityHolder(connectionSecurity,
                    context.getResources());
        }
        return value ? holders[1].connectionSecurity : holders[0].connectionSecurity;
    }

    /**
     * Shared error path: logs under the k9 tag and shows a long toast with the exception message
     * put into the bad-URI text. It does not touch the loading dialog, so callers dismiss it
     * themselves.
     */
    private void failure(Exception e) {
        Log.e("k9", "Failure", e);
        String toastText = getString(R.string.account_setup_bad_uri, e.getMessage());

        Toast toast = Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Inverse of getSelectedSecurity for display: SSL_TLS_REQUIRED gives true, NONE gives false.
     */
    private boolean getSecurityTypeValue(ConnectionSecurity connectionSecurity) {
        return connectionSecurity != mConnectionSecurityChoices[0];
    }


    /**
     * Created with no looper argument, so it binds to the thread that builds the activity and
     * handles messages there in send order; a dismiss posted after a show is therefore handled
     * after it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case show_loading_dialog_handler:
                    // Each show builds a new dialog and replaces the reference, so the next
                    // dismiss closes only the latest one.
                    loadingDialog = new LoadingDialog(AccountConfigEditActivity.this);
                    loadingDialog.setTitle(getResources().getString(R.string.login_loading_str));
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case dismiss_loading_dialog_handler:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    // Incoming check passed: check the outgoing server next
                    ConnectionSecurity sendSecurityType = getSelectedSecurity(send_switch_button.isChecked());
                    // The single username field is used for both the incoming and the outgoing
                    // server.
                    String sendUsername = pref_server_account.getText().toString();
                    String sendClientCertificateAlias= null;
                    AuthType sendAuthType =getSelectedAuthType();
                    String sendPassword = item_password_send.getText().toString();
                    String sendHost = item_server_send.getText().toString();
                    int sendPort;
                    try {
                        sendPort = Integer.parseInt(item_port_send.getText().toString());
                    } catch (NumberFormatException e) {
                        // An empty or oversized outgoing port ends the save like a failed check.
                        handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                        failure(e);
                        break;
                    }
                    ServerSettings newSmtpServer = new ServerSettings(ServerSettings.Type.SMTP,
                            sendHost, sendPort, sendSecurityType, sendAuthType,
                            sendUsername, sendPassword, sendClientCertificateAlias);

                    String newSmtpUri = Transport.createTransportUri(newSmtpServer);
                    // The outgoing certificate entry for the new host and port is deleted before
                    // the transport URI is replaced and the check runs.
                    mAccount.deleteCertificate(newSmtpServer.host, newSmtpServer.port,
                            AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    mAccount.setTransportUri(newSmtpUri);

                    // Reuses this handler, so the outgoing result comes back as case 2 or case 3.
                    setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    break;
                case 2:
                    // Outgoing check passed: save the account
                    mAccount.setName(mAccount.getName());
                    mAccount.setDescription(mAccount.getEmail());
                    mAccount.save(Preferences.getPreferences(context));
                    Preferences.getPreferences(context).setDefaultAccount(mAccount);
                    K9.setServicesEnabled(context);
                    handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                    finish();
                    break;
                case 3:
                    // Check failed
                    handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                    // A failure with no message text only hides the dialog and shows no toast.
                    String toast = (String) msg.obj;
                    if (toast != null) {
                        ToastUtil.show(context, toast);
                    }
                    break;

            }
        }

    };

    /**
     * First half of the save chain: rebuilds the store URI from the incoming fields and starts the
     * incoming check. The transport URI is written only after that check passes, in handler case 1
     * or onActivityResult.
     */
    protected void onSaveAction() {
        // Posted rather than run directly, so the dialog appears after this method returns; a
        // dismiss posted by the catch below is queued behind it and still closes it.
        handler.sendEmptyMessage(show_loading_dialog_handler);
        try {
            ConnectionSecurity securityType = getSelectedSecurity(rec_switch_button.isChecked());
            String username = pref_server_account.getText().toString();
            String clientCertificateAlias = null;
            final AuthType authType =getSelectedAuthType();
            String password = item_password_recv.getText().toString();
            String host = item_server_recv.getText().toString();
            // An empty port field, or one too large for an int, throws NumberFormatException here,
            // before any account change, and the catch ends the save.
            int port = Integer.parseInt(item_port_recv.getText().toString());

            Map<String,String> extra = null;
            // IMAP accounts get namespace auto-detection with an empty path prefix; POP3 passes
            // null extras.
            if (ServerSettings.Type.IMAP == mStoreType) {
                extra = new HashMap<>();
                extra.put("autoDetectNamespace", Boolean.toString(true));
                extra.put("pathPrefix", "");
            }
            // The incoming certificate entry for this host and port is dropped before the new
            // store URI is set.
            mAccount.deleteCertificate(host, port, AccountSetupCheckSettings.CheckDirection.INCOMING);
            ServerSettings settings = new ServerSettings(mStoreType, host, port, securityType, authType, username, password,
                    clientCertificateAlias, extra);
            mAccount.setStoreUri(RemoteStore.createStoreUri(settings));
            // Saving always turns compression on for all three network types and sets
            // subscribed-folders-only, whatever the account had before.
            mAccount.setCompression(NetworkType.MOBILE, true);
            mAccount.setCompression(NetworkType.WIFI, true);
            mAccount.setCompression(NetworkType.OTHER, true);
            mAccount.setSubscribedFoldersOnly(true);

            // The check reads the store URI already set on mAccount above; its result comes back
            // through the handler as case 1 or case 3.
            setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.INCOMING);

        } catch (Exception ex) {
            handler.sendEmptyMessage(dismiss_loading_dialog_handler);
            failure(ex);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code skips both branches and only dismisses the dialog at the end.
        if (resultCode == Activity.RESULT_OK) {
            // ACTION_EDIT launches save right after a passed check, restarting pushers only when
            // the store reports push support and folder push mode is not NONE.
            if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
                boolean isPushCapable = false;
                try {
                    Store store = mAccount.getRemoteStore();
                    // A store that cannot be opened counts as not push-capable; the account is
                    // still saved.
                    isPushCapable = store.isPushCapable();
                } catch (Exception e) {
                    Log.e("k9", "Could not get remote store", e);
                }
                if (isPushCapable && mAccount.getFolderPushMode() != Account.FolderMode.NONE) {
                    MailService.actionRestartPushers(this, null);
                }
                mAccount.save(Preferences.getPreferences(this));
                finish();
            } else {
                //当是 incoming 的时候进行outgoing
                if (data != null) {
                    // The extra names which check just passed: INCOMING builds the SMTP settings
                    // as handler case 1 does and starts the outgoing check, and OUTGOING moves on
                    // to the account options screen.
                    String direction = data.getStringExtra("mCurrentDirection");
                    if (direction.equals("INCOMING")) {
                        ConnectionSecurity securityType = getSelectedSecurity(send_switch_button.isChecked());
                        String username = pref_server_account.getText().toString();
                        String clientCertificateAlias = null;
                        final AuthType authType =getSelectedAuthType();
                        String password = item_password_send.getText().toString();
                        String host = item_server_send.getText().toString();
                        int port = Integer.parseInt(item_port_send.getText().toString());
                        ServerSettings newSmtpServer = new ServerSettings(ServerSettings.Type.SMTP,
                                host, port, securityType, authType,
                                username, password, clientCertificateAlias);

                        String newSmtpUri = Transport.createTransportUri(newSmtpServer);
                        mAccount.deleteCertificate(newSmtpServer.host, newSmtpServer.port,
                                AccountSetupCheckSettings.CheckDirection.OUTGOING);
                        mAccount.setTransportUri(newSmtpUri);
                        setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    } else if (direction.equals("OUTGOING")) {
                        // Opens the account options screen with false as its third argument and
                        // closes this editor.
                        AccountSetupOptions.actionOptions(this, mAccount, false);
                        finish();
                    }
                }
            }
        }
        // Runs for every result code and branch, including the branch that has just started the
        // outgoing check.
        handler.sendEmptyMessage(dismiss_loading_dialog_handler);
    }

    /**
     * Always returns PLAIN; the one-element array and holder do not change the result.
     */
    private AuthType getSelectedAuthType() {
        AuthType[] authTypes = {AuthType.PLAIN};
        AuthTypeHolder holder = new AuthTypeHolder(authTypes[0], context.getResources());
        return holder.authType;
    }


}
