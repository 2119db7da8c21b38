/*
 * Screen for setting up a mail account's incoming server (IMAP or POP3) and outgoing SMTP server
 * from a username, password, hosts, ports and SSL switches. onCreate loads the account named by
 * the intent, fills the form from its stored store URI, and sets default hosts from the email's
 * domain. On save, onSaveAction builds a new account and starts the incoming check. The handler
 * then runs the outgoing check and the final save; onActivityResult covers the same steps when the
 * outcome arrives as an activity result. mAccount is shared by all of these steps, and on failure
 * or Back it is deleted so that the account being edited survives.
 */
package com.gd.ca.mail.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.fsck.k9.Account;
import com.fsck.k9.EmailAddressValidator;
import com.fsck.k9.Preferences;
import com.fsck.k9.account.AccountCreator;
import com.fsck.k9.activity.setup.AccountSetupCheckSettings;
import com.fsck.k9.activity.setup.AccountSetupOptions;
import com.fsck.k9.activity.setup.AuthTypeHolder;
import com.fsck.k9.activity.setup.ConnectionSecurityHolder;
import com.fsck.k9.controller.MessagingController;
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
import com.gd.ca.mail.async.HttpRequest;
import com.gd.ca.mail.thirdview.LoadingDialog;
import com.gd.ca.mail.utils.ToastUtil;
import com.gd.ca.mail.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class AccountConfigActivity extends BaseActivity {

    /**
     * Intent extra keys. The caller passes the account's uuid rather than the account, and
     * onCreate and editedAccount look it up again in Preferences.
     */
    private static final String EXTRA_ACCOUNT          = "account";
    private static final String EXTRA_MAKE_DEFAULT     = "makeDefault";

    private Account mAccount;
    private ServerSettings.Type mStoreType;
    private boolean mMakeDefault;

    /**
     * Decoded from the account's store URI in onCreate. Its username supplies the domain for the
     * default host names in setImapDataView.
     */
    private ServerSettings settings;

    // request code
    public final static int Request_Code = 10021;
    /**
     * Passed to setResult when both checks succeed. Request_Code is the request code that
     * actionConfigAccountSettings uses to start this screen.
     */
    public final static int Result_Code  = 10022;

    @InjectView(R.id.btn_imap)
    Button btn_imap;
    @InjectView(R.id.btn_pop3)
    Button btn_pop3;
    @InjectView(R.id.pref_server)
    FrameLayout pref_server;
    Context context;

    /**
     * These views come from layout_pref_server, bound by hand in initDataView rather than by
     * injection, so they are null until initDataView runs.
     */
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

    /**
     * A new dialog is created on each show message, and it is only dismissed through
     * dismiss_loading_dialog_handler.
     */
    private LoadingDialog loadingDialog;
    /**
     * Message codes handled by handler. The two success codes drive the incoming-then-outgoing
     * check sequence.
     */
    private static final int show_loading_dialog_handler = 0x101;
    private static final int dismiss_loading_dialog_handler = 0x102;
    private static final int setup_incoming_success_handler = 0x01;
    private static final int setup_outgoing_success_handler = 0x02;

    private SetupCheckSetting setupCheckSetting = new SetupCheckSetting();

    /**
     * Starts this screen for result with Request_Code. account must be non-null because its uuid
     * is read here.
     */
    public static void actionConfigAccountSettings(Activity context, Account account, boolean makeDefault) {
        Intent i = new Intent(context, AccountConfigActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        i.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        context.startActivityForResult(i, Request_Code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // The account is reloaded by uuid. onCreate then reads mAccount.getStoreUri() directly.
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        mMakeDefault = getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false);

        context = this;

        setTitleText(getString(R.string.server_config_title_string));
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBtnRight(getString(R.string.server_config_save_string), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveAction();
            }
        });

        // The form views must exist before the decoded settings are written into them below.
        initDataView();
        if (dataView != null) {
            pref_server.addView(dataView);
        }

        // The username and password from the stored incoming settings are copied into the form.
        // The one password fills both the receive and the send fields.
        settings = RemoteStore.decodeStoreUri(mAccount.getStoreUri());
        if (settings.username != null) {
            pref_server_account.setText(settings.username);
        }
        if (settings.password != null) {
            item_password_recv.setText(settings.password);
            item_password_send.setText(settings.password);
        }

        mStoreType = settings.type;
        // The screen always opens on IMAP. This replaces the type just decoded and fills the hosts
        // and ports from the username's domain, so it needs both settings and the injected
        // buttons.
        setImapButtonSelect(true);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_account_config;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    /**
     * Bound to both buttons; the view id picks the store type. Any exception is shown as a toast
     * by failure.
     */
    @OnClick({R.id.btn_imap, R.id.btn_pop3})
    void onButtonClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_imap:
                    setImapButtonSelect(true);
                    break;
                case R.id.btn_pop3:
                    setImapButtonSelect(false);
                    break;

            }
        } catch (Exception ex) {
            failure(ex);
        }
    }

    /**
     * mStoreType is set before setImapDataView runs, because the switch toggles there make
     * updatePortFromSecurityType read it to pick the incoming port.
     */
    private void setImapButtonSelect(boolean value) {
        if (value) {
            mStoreType = ServerSettings.Type.IMAP;
            btn_imap.setSelected(true);
            btn_pop3.setSelected(false);
            setImapDataView(true);
        } else {
            mStoreType = ServerSettings.Type.POP3;
            btn_imap.setSelected(false);
            btn_pop3.setSelected(true);
            setImapDataView(false);
        }
    }

    /**
     * Logs the exception and shows a long toast whose text is built from account_setup_bad_uri and
     * the exception message.
     */
    private void failure(Exception e) {
        Log.e("k9", "Failure", e);
        String toastText = getString(R.string.account_setup_bad_uri, e.getMessage());
        Toast toast = Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Inflated with no parent; onCreate then adds it to pref_server. The switch listeners
     * registered here keep the port fields in step with the SSL switches.
     */
    private void initDataView() {
        dataView = LayoutInflater.from(context).inflate(R.layout.layout_pref_server, null);
        pref_server_account = (EditText) dataView.findViewById(R.id.pref_server_account);
        item_server_recv = (EditText) dataView.findViewById(R.id.item_server_recv);
        item_password_recv = (EditText) dataView.findViewById(R.id.item_password_recv);
        item_port_recv = (EditText) dataView.findViewById(R.id.item_port_recv);
        rec_switch_button = (CheckBox) dataView.findViewById(R.id.rec_switch_button);
        item_server_send = (EditText) dataView.findViewById(R.id.item_server_send);
        item_password_send = (EditText) dataView.findViewById(R.id.item_password_send);
        item_port_send = (EditText) dataView.findViewById(R.id.item_port_send);
        send_switch_button = (CheckBox) dataView.findViewById(R.id.send_switch_button);

        // Limits input to digits. An empty field still reaches Integer.parseInt, and the resulting
        // exception is caught by the save or handler code that reads it.
        item_port_recv.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        item_port_send.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        //init
        rec_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePortFromSecurityType(isChecked, item_port_recv);
            }
        });

        send_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSendPortFromSecurityType(isChecked, item_port_send);
            }
        });
    }

    /**
     * Example: username a@b with value true gives incoming host imap.b and outgoing host smtp.b;
     * with false the incoming host is pop.b.
     */
    private void setImapDataView(boolean value) {
        String[] emailParts = splitEmail(settings.username);
        String domain = emailParts[1];
        if (value) {
            item_server_recv.setText("imap." + domain);
        } else {
            item_server_recv.setText("pop." + domain);
        }
        item_server_send.setText("smtp." + domain);

        // setChecked only calls the listener when the state changes. Clearing and then setting
        // each switch therefore always recomputes both ports for the current mStoreType and leaves
        // SSL on.
        rec_switch_button.setChecked(false);
        send_switch_button.setChecked(false);

        rec_switch_button.setChecked(true );
        send_switch_button.setChecked(true );
    }

    /**
     * Returns {local, domain}. With no "@" or no email the domain is "", giving hosts like
     * "imap."; for "a@b@c" only "b" is kept.
     */
    private String[] splitEmail(String email) {
        String[] retParts = new String[2];
        String[] emailParts = (email == null ? "" : email).split("@");
        retParts[0] =  (emailParts.length > 0) ? emailParts[0] : "";
        retParts[1] =  (emailParts.length > 1) ? emailParts[1] : "";
        return  retParts;
    }

    /**
     * Sets the incoming port field to the default port for the selected security and store type.
     */
    private void updatePortFromSecurityType(boolean value, EditText portView) {
        // The default port depends on both the SSL switch and mStoreType, so switching between
        // IMAP and POP3 changes it as well.
        ConnectionSecurity securityType = getSelectedSecurity(value);
        portView.setText(String.valueOf(AccountCreator.getDefaultPort(securityType, mStoreType)));
    }

    /**
     * Same as the incoming version, but the store type is always SMTP, whatever protocol is
     * selected.
     */
    private void updateSendPortFromSecurityType(boolean value, EditText portView) {
        ConnectionSecurity securityType = getSelectedSecurity(value);
        portView.setText(String.valueOf(AccountCreator.getDefaultPort(securityType, ServerSettings.Type.SMTP)));
    }

    /**
     * The order matters: getSelectedSecurity maps an unchecked switch to index 0 (NONE) and a
     * checked one to index 1 (SSL_TLS_REQUIRED).
     */
    private ConnectionSecurity[] mConnectionSecurityChoices = new ConnectionSecurity[] {
            ConnectionSecurity.NONE,
            ConnectionSecurity.SSL_TLS_REQUIRED
    };

    /**
     * Wraps every choice in a holder, then returns the security held at index 1 when value is true
     * and at index 0 otherwise.
     */
    private ConnectionSecurity getSelectedSecurity(boolean value) {
        ConnectionSecurityHolder[] holders = new ConnectionSecurityHolder[mConnectionSecurityChoices.length];
        for (int ix = 0; ix < mConnectionSecurityChoices.length; ix++) {
            holders[ix] = new ConnectionSecurityHolder(
                    mConnectionSecurityChoices[ix], context.getResources());
        }
        return value ? holders[1].connectionSecurity : holders[0].connectionSecurity;
    }

    private void setupStoreAndSmtpTransport(String schemePrefix)
            throws URISyntaxException {
        // Setup store URI
        URI storeUriForDecode = new URI(mAccount.getStoreUri());

        URI storeUri = new URI(schemePrefix, storeUriForDecode.getUserInfo(),
                storeUriForDecode.getHost(), storeUriForDecode.getPort(), null,
                null, null);
        mAccount.setStoreUri(storeUri.toString());

        // Setup transport URI
        URI transportUriForDecode = new URI(mAccount.getTransportUri());
        URI transportUri = new URI("smtp+ssl+", transportUriForDecode.getUserInfo(),
                transportUriForDecode.getHost(), transportUriForDecode.getPort(), null,
                null, null);
        mAccount.setTransportUri(transportUri.toString());
    }

    /**
     * PLAIN is the only choice, so every server this screen builds uses PLAIN authentication.
     */
    private AuthType getSelectedAuthType() {
        AuthType[] authTypes = new AuthType[] {
                AuthType.PLAIN,
        };
        AuthTypeHolder holder = new AuthTypeHolder(authTypes[0], context.getResources());
        return holder.authType;
    }

    /**
     * Checks that the username is an email address, reads the incoming fields, and prepares a
     * fresh account carrying the incoming and outgoing URIs. It then starts the incoming check;
     * the outgoing check and the save follow in handler or onActivityResult. A username that is
     * not an email only shows a toast.
     */
    protected void onSaveAction() {
        try {
            String username = pref_server_account.getText().toString();
            boolean isEmail = new EmailAddressValidator().isValidAddressOnly(username);
            if (isEmail) {
                ConnectionSecurity connectionSecurity = getSelectedSecurity(rec_switch_button.isChecked());
                String clientCertificateAlias = null;
                AuthType authType = getSelectedAuthType();
                String password = item_password_recv.getText().toString();
                String host = item_server_recv.getText().toString();
                // An empty port throws NumberFormatException here, which goes to the catch below.
                int port = Integer.parseInt(item_port_recv.getText().toString());
                Map<String, String> extra = null;
                // IMAP accounts get namespace auto-detection and an empty path prefix. POP3 leaves
                // extra null.
                if (ServerSettings.Type.IMAP == mStoreType) {
                    extra = new HashMap<String, String>();
                    extra.put("autoDetectNamespace", Boolean.toString(true));
                    extra.put("pathPrefix", "");
                }

                // The edited account stays until its replacement passes both checks, and its own
                // username does not count as taken; a replacement left by a failed try is removed.
                Account edited = editedAccount();
                if (mAccount != null) {
                    mAccount.deleteCertificate(host, port, AccountSetupCheckSettings.CheckDirection.INCOMING);
                    if (mAccount != edited) {
                        Preferences.getPreferences(this).deleteAccount(mAccount);
                    }
                }

                // The edited account's own email is excluded, so the same address can be saved
                // again. A different address that is already set up is refused with a toast.
                if (Utils.checkAccountExists(context, username) && (edited == null || !username.equals(edited.getEmail()))) {
                    ToastUtil.show(context, getResources().getString(R.string.toast_account_exists));
                } else {
                    // Every save attempt works on a new account. It only takes the place of the
                    // edited one once the outgoing check succeeds.
                    mAccount = Preferences.getPreferences(this).newAccount();

                    handler.sendEmptyMessage(show_loading_dialog_handler);
                    mAccount.setEmail(username);
                    mAccount.setmEmailPass(password);
                    ServerSettings settings = new ServerSettings(mStoreType, host, port,
                            connectionSecurity, authType, username, password, clientCertificateAlias, extra);

                    // compression is turned on for every network type, and only subscribed folders
                    // are used.
                    mAccount.setStoreUri(RemoteStore.createStoreUri(settings));
                    mAccount.setCompression(NetworkType.MOBILE, true);
                    mAccount.setCompression(NetworkType.WIFI, true);
                    mAccount.setCompression(NetworkType.OTHER, true);
                    mAccount.setSubscribedFoldersOnly(true);

                    // The outgoing host and port come from the send fields. The username and
                    // password here are the receive ones, so item_password_send is not used in
                    // this method.
                    String newHost = item_server_send.getText().toString();
                    int newPort = Integer.parseInt(item_port_send.getText().toString());
                    ConnectionSecurity securityType = getSelectedSecurity(send_switch_button.isChecked());
                    ServerSettings server = new ServerSettings(ServerSettings.Type.SMTP, newHost, newPort, securityType,
                            authType, username, password, clientCertificateAlias);
                    String uri = Transport.createTransportUri(server);
                    mAccount.setTransportUri(uri);

                    //check incoming port
                    setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.INCOMING);
                }
            } else {
                ToastUtil.show(context, getResources().getString(R.string.toast_check_email_address));
            }
        } catch (Exception e) {
            // As Back on the dialog does: it closes, and a replacement made by this try goes.
            handler.sendEmptyMessage(dismiss_loading_dialog_handler);
            // Comparing with editedAccount keeps the original from being deleted when the failure
            // happens before a replacement was made.
            if (mAccount != editedAccount()) {
                deleteCurrentAccount();
            }
            failure(e);
        }
    }

    /** The account this screen was opened for, or null once it is gone from preferences. */
    private Account editedAccount() {
        // The lookup runs each time, so after the success case deletes the original this returns
        // null.
        return Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
    }

    /**
     * Removes the account from MessagingController and from preferences, then clears mAccount, so
     * a second call does nothing.
     */
    private void deleteCurrentAccount() {
        if (mAccount != null) {
            MessagingController.getInstance(getApplication()).deleteAccount(this, mAccount);
            Preferences.getPreferences(this).deleteAccount(mAccount);
            mAccount = null;
        }
    }

    /**
     * Handles an OK result in two ways. An edit intent saves and closes. Otherwise the direction
     * extra in data moves from the incoming check to the outgoing one, then to the options screen.
     * Other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Edit mode: restarts pushers only if the remote store can push and the account's
            // folder push mode is not NONE. A failure to get the store counts as not push-capable.
            if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
                boolean isPushCapable = false;
                try {
                    Store store = mAccount.getRemoteStore();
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
                if (data != null) {
                    String currentDirection = data.getStringExtra("mCurrentDirection");
                    // Incoming passed: builds the SMTP URI from the send fields, clears the old
                    // outgoing certificate for that host and port, and starts the outgoing check.
                    if (currentDirection.equals("INCOMING")) {
                        ConnectionSecurity securityType = getSelectedSecurity(send_switch_button.isChecked());
                        String clientCertificateAlias = null;
                        String username = pref_server_account.getText().toString();
                        AuthType authType = getSelectedAuthType();
                        String password = item_password_send.getText().toString();
                        String newHost = item_server_send.getText().toString();
                        int newPort = Integer.parseInt(item_port_send.getText().toString());
                        ServerSettings server = new ServerSettings(ServerSettings.Type.SMTP, newHost, newPort, securityType,
                                authType, username, password, clientCertificateAlias);
                        String uri = Transport.createTransportUri(server);

                        mAccount.deleteCertificate(newHost, newPort, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                        mAccount.setTransportUri(uri);

                        //check outgoing port
                        setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    } else if (currentDirection.equals("OUTGOING")) {
                        // Outgoing passed: closes the dialog, opens the options screen with
                        // mMakeDefault, adds the account's email as a contact, and returns
                        // Result_Code.
                        handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                        AccountSetupOptions.actionOptions(this, mAccount, mMakeDefault);
                        Utils.addAccountContact(context, mAccount.getEmail(), mAccount.getEmail());
                        setResult(Result_Code);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Key监听
     * 返回键：取消设置检查并删除当前账户
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        /**
         * Reacts only to the first Back press; held-key repeats have a repeat count above 0. It
         * cancels the running check and deletes the account being prepared.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setupCheckSetting.onCancel();
                deleteCurrentAccount();
            }
            // Returns false, so the key is not consumed and the dialog still handles Back itself.
            return false;
        }
    }

    /**
     * UI操作Handler
     */
    private Handler handler = new Handler() {
        // Runs on the thread that created the activity, so the dialog and view work below stays on
        // that thread.
        @Override
        public void handleMessage (Message msg){
            super.handleMessage(msg);

            switch (msg.what) {
                case show_loading_dialog_handler: {
                    // A fresh dialog is never showing yet, so the isShowing check always lets show
                    // run.
                    loadingDialog = new LoadingDialog(AccountConfigActivity.this);
                    loadingDialog.setOnKeyListener(new DialogOnKeyListener());
                    loadingDialog.setTitle(getResources().getString(R.string.login_loading_str));
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                break;
                case dismiss_loading_dialog_handler:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Incoming check passed: the SMTP URI is rebuilt from the send fields, including
                // item_password_send, and the outgoing check starts. A bad port throws out of
                // handleMessage here.
                case setup_incoming_success_handler: {
                    ConnectionSecurity securityType = getSelectedSecurity( send_switch_button.isChecked());
                    String clientCertificateAlias = null;
                    String username = pref_server_account.getText().toString();
                    AuthType authType = getSelectedAuthType();
                    String password = item_password_send.getText().toString();
                    String newHost = item_server_send.getText().toString();
                    int newPort = Integer.parseInt(item_port_send.getText().toString());
                    ServerSettings server = new ServerSettings(ServerSettings.Type.SMTP, newHost, newPort, securityType,
                            authType, username, password, clientCertificateAlias);
                    String uri = Transport.createTransportUri(server);
                    mAccount.setTransportUri(uri);

                    //check send port
                    setupCheckSetting.actionCheckSettings(context, mAccount, handler, AccountSetupCheckSettings.CheckDirection.OUTGOING);
                    }
                    break;
                // Both checks passed: the edited account gives way, and the new one is named
                // after its email, saved, made the default, and services are enabled.
                case setup_outgoing_success_handler: {
                    handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                    Account edited = editedAccount();
                    if (edited != null) {
                        Preferences.getPreferences(context).deleteAccount(edited);
                    }

                    mAccount.setName(mAccount.getEmail());
                    mAccount.setDescription(mAccount.getEmail());
                    mAccount.save(Preferences.getPreferences(context));

                    Preferences.getPreferences(context).setDefaultAccount(mAccount);
                    K9.setServicesEnabled(context);
                    Utils.addAccountContact(context, mAccount.getEmail(), mAccount.getEmail());

                    // finish does not end this method. The contact list is still requested
                    // afterwards, using the email, the stored password and the incoming host.
                    setResult(Result_Code);
                    finish();

                    ServerSettings settings = RemoteStore.decodeStoreUri(mAccount.getStoreUri());
                    String host = settings.host;
                    HttpRequest.getContactListFromServer(mAccount.getEmail(), mAccount.getmEmailPass(), host);
                }
                    break;
                // Closes the dialog, shows msg.obj as a toast when it is a non-null string, and
                // deletes the account being prepared. The original account is kept because it is
                // only removed in the success case.
                case 0x03: {
                    handler.sendEmptyMessage(dismiss_loading_dialog_handler);
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        ToastUtil.show(context, errMsg);
                    }
                    deleteCurrentAccount();
                }
                    break;
            }
        }
    };
}
