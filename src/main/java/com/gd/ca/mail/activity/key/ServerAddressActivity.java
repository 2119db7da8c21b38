/*
 * Lets the user choose how an email account reaches its key servers, and stores that choice on the
 * account. Three checkboxes drive the screen: a single IBC server address, a cross-domain center
 * with an address and HTTP and SSL ports, and an extra cross-domain IBC server. Each checkbox
 * shows or hides its own input block. onCreate fills the form from the account named in the
 * intent, and Done runs submitData. The cross-domain path calls SecurityEngine on a worker thread
 * and reports back through mHandler, which drives the loading dialog and closes the screen.
 */
package com.gd.ca.mail.activity.key;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.thirdview.LoadingDialog;
import com.gd.ca.mail.utils.ToastUtil;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;

public class ServerAddressActivity extends BaseActivity {
    /**
     * Intent extra key carrying the UUID of the account to edit. onCreate reads it and looks the
     * account up through Preferences.
     */
    public static final String ACCOUNT_UUID_STRING="account_uuid_string";
    @InjectView(R.id.ibc_switch_button)
    CheckBox ibc_switch_button;
    @InjectView(R.id.server_address_layout)
    LinearLayout server_address_layout;
    @InjectView(R.id.server_address_edittext)
    EditText server_address_edittext;
    @InjectView(R.id.domain_switch_button)
    CheckBox domain_switch_button;
    @InjectView(R.id.domain_address_layout)
    LinearLayout domain_address_layout;
    @InjectView(R.id.domain_address_edittext)
    EditText domain_address_edittext;
    @InjectView(R.id.domain_http_port_edittext)
    EditText domain_http_port_edittext;
    @InjectView(R.id.domain_ssl_port_edittext)
    EditText domain_ssl_port_edittext;
    @InjectView(R.id.domain_ibc_switch_button)
    CheckBox domain_ibc_switch_button;
    @InjectView(R.id.domain_ibc_layout)
    LinearLayout domain_ibc_layout;
    @InjectView(R.id.domain_ibc_address_edittext)
    EditText domain_ibc_address_edittext;

    /**
     * Both fields stay null when the extra is missing. submitData checks currentAccount before any
     * save, so Done still closes the screen in that case.
     */
    private String accountUuid=null;
    private Account currentAccount=null;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra may be absent; currentAccount then stays null, and submitData finishes
        // without saving anything.
        accountUuid=getIntent().getStringExtra(ACCOUNT_UUID_STRING);
        if(accountUuid!=null){
            currentAccount= Preferences.getPreferences(ServerAddressActivity.this).getAccount(accountUuid);
        }
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBtnRight(getResources().getString(R.string.done_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
        // The listeners are attached before the saved state is applied further down. Whenever
        // those setChecked calls change a box's state, they run these listeners and show or hide
        // the matching layouts.
        ibc_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    server_address_layout.setVisibility(View.VISIBLE);
                    // Turning on single-server mode clears both cross-domain boxes, whose own
                    // listeners then hide their layouts. Checking the domain box likewise clears
                    // this one, so the two modes exclude each other.
                    domain_switch_button.setChecked(false);
                    domain_ibc_switch_button.setChecked(false);

                }else{
                    server_address_layout.setVisibility(View.GONE);
                }

            }
        });

        domain_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    domain_address_layout.setVisibility(View.VISIBLE);

                    ibc_switch_button.setChecked(false);
                }else{
                    domain_address_layout.setVisibility(View.GONE);
                }
            }
        });

        domain_ibc_switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    domain_ibc_layout.setVisibility(View.VISIBLE);
                }else{
                    domain_ibc_layout.setVisibility(View.GONE);
                }
            }
        });
        String server_address=null;
        if(currentAccount!=null) {
            server_address=currentAccount.getPrivateKeyServer();
            // The single-server box is set to the opposite of the stored domain flag, and the
            // domain box to the flag itself. Example: with the flag false, the single-server box
            // becomes checked and its listener clears both domain boxes. The domain IBC box is
            // then set from the account's own flag on the next line.
            if (currentAccount.ismOpenDomainValue()) {
                ibc_switch_button.setChecked(false);
            } else {
                ibc_switch_button.setChecked(true);
            }
            domain_switch_button.setChecked(currentAccount.ismOpenDomainValue());
            domain_ibc_switch_button.setChecked(currentAccount.ismOpenDomainIBCValue());
            if(currentAccount.getDomainIBCServer()!=null){
                domain_ibc_address_edittext.setText(currentAccount.getDomainIBCServer());
            }
        }
        // An account without a stored key server, or no account at all, shows K9.ibcServerAddress
        // instead.
        if(server_address!=null){
            server_address_edittext.setText(server_address);
        }else {
            server_address_edittext.setText(K9.ibcServerAddress);
        }
        if(currentAccount!=null) {
            domain_address_edittext.setText(currentAccount.getDomainAddress());
            // The ports are held as numbers and shown as text by string concatenation; submitData
            // parses them back.
            domain_http_port_edittext.setText(""+currentAccount.getDomainHTTPPort());
            domain_ssl_port_edittext.setText(""+currentAccount.getDomainSSLPort());
        }

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_server_address;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    /**
     * Single-server mode needs only a non-blank address and saves the account at once. With no
     * account and that box unchecked, the screen simply closes. Otherwise the cross-domain fields
     * are checked in this order: address, SSL port, HTTP port. The first blank one gets a toast
     * and leaves the screen open. Valid input is sent to SecurityEngine on a new thread, and the
     * account is saved only if the parameter exchange succeeds.
     */
    private void submitData(){
        boolean ibc_switch_checked=ibc_switch_button.isChecked();
        if(ibc_switch_checked){
            String server_address=server_address_edittext.getText().toString();
            // Whitespace-only text counts as blank. For example, three spaces show the
            // ibc_address_null toast and keep the screen open.
            if(!server_address.isEmpty() && !server_address.trim().equals("")){
                if(currentAccount!=null){
                    if(server_address!=null){
                        currentAccount.setPrivateKeyServer(server_address);
                        currentAccount.setmOpenDomainIBCValue(false);
                        currentAccount.setmOpenDomainValue(false);
                    }
                   // The engine's global string attribute 24 is overwritten before saving. A
                   // SecurityEngineException here is only printed, and the account is still saved
                   // and the screen closed.
                   try {
                        SecurityEngine.SetGlobalStringAttribute(24, "");
                    } catch (SecurityEngineException e) {
                        e.printStackTrace();
                    }
                   currentAccount.save(Preferences.getPreferences(getApplicationContext()));
                }
                finish();
            }else {
                ToastUtil.show(context, getResources().getString(R.string.ibc_address_null));
            }

        }else if(currentAccount==null){
            finish();
        }else{
            final boolean domain_switch_checked=domain_switch_button.isChecked();
            // The domain flag is written to the in-memory account before validation. It stays
            // changed even when a check below stops with a toast, and reaches storage only when
            // the account is next saved.
            currentAccount.setmOpenDomainValue(domain_switch_checked);
            if(domain_switch_checked){
                final String domain_address=domain_address_edittext.getText().toString();
                final String domain_http_port=domain_http_port_edittext.getText().toString();
                final String domain_ssl_port=domain_ssl_port_edittext.getText().toString();
                if(domain_address.isEmpty() || domain_address.trim().equals("")){
                    ToastUtil.show(context, getResources().getString(R.string.para_switch_center_address_null));
                }else if(domain_ssl_port.isEmpty() || domain_ssl_port.trim().equals("")){
                    ToastUtil.show(context,getResources().getString(R.string.SSL_port_null));
                }else if(domain_http_port.isEmpty() || domain_http_port.trim().equals("")){
                    ToastUtil.show(context,getResources().getString(R.string.HTTP_port_null));
                }else {
                    // The cross-domain IBC flag is likewise set before its address is checked. A
                    // blank IBC address returns here without starting the worker thread.
                    boolean domain_ibc_switch_checked=domain_ibc_switch_button.isChecked();
                    currentAccount.setmOpenDomainIBCValue(domain_ibc_switch_checked);
                    String domain_ibc_address=null;
                    if(domain_ibc_switch_checked){
                        domain_ibc_address=domain_ibc_address_edittext.getText().toString();
                        if(domain_ibc_address.isEmpty() || domain_ibc_address.trim().equals("")){
                            ToastUtil.show(context,getResources().getString(R.string.default_ibc_null));
                            return;
                        }
                    }
                    // The loading dialog is shown only when a cross-domain IBC address was
                    // entered. The worker always sends the dismiss message, which mHandler skips
                    // when no dialog has been created.
                    if(domain_ibc_address!=null) {
                        mHandler.sendEmptyMessage(show_loading_dialog_handler);

                    }
                    final String domain_ibc_address_final=domain_ibc_address;

                    new Thread(){
                        @Override
                        public void run() {
                            super.run();

                                // The engine is configured with the app files directory, the
                                // domain address joined to the HTTP port, and the parsed SSL port,
                                // then parameters are requested. For example, host h with HTTP
                                // port 8080 gives the string h:8080. SSL port text such as 44a
                                // makes Integer.valueOf throw NumberFormatException, which the
                                // catch below turns into the failure toast.
                                try {
                                    SecurityEngine.SetGlobalStringAttribute(22,getApplicationContext().getFilesDir().getPath());
                                    SecurityEngine.SetGlobalStringAttribute(24,domain_address+":"+domain_http_port);
                                    SecurityEngine.SetGlobalIntegerAttribute(23, Integer.valueOf(domain_ssl_port));
                                    SecurityEngine.SetGlobalIntegerAttribute(28, 1);
                                    SecurityEngine.ForceGetIRLList(1);
                                    int exchange_value=SecurityEngine.ForceExchangeParameters(1);
                                    // retry the parameter exchange up to five more times
                                    int try_max=5;
                                    // A return value of 1 counts as success. If every call returns
                                    // something else, try_max falls from 5 to 0 and
                                    // ForceExchangeParameters runs six times in all before the
                                    // failure branch.
                                    while (exchange_value!=1 && try_max>0){
                                        try_max--;
                                        exchange_value=SecurityEngine.ForceExchangeParameters(1);
                                    }
                                    // Every account change and the save happen on this worker
                                    // thread, and only after a successful exchange. The HTTP port
                                    // is parsed only here, after the engine calls above.
                                    // Non-numeric HTTP port text therefore reaches the catch block
                                    // with the account unsaved.
                                    if(exchange_value==1){
                                        if(domain_ibc_address_final!=null) {
                                            currentAccount.setDomainIBCServer(domain_ibc_address_final);
                                            SecurityEngine.SetDefaultIBCServerWithCrossDomain(domain_ibc_address_final,1);
                                        }
                                        SecurityEngine.RefreshDevices();
                                        currentAccount.setDomainAddress(domain_address);
                                        currentAccount.setDomainHTTPPort(Integer.valueOf(domain_http_port));
                                        currentAccount.setDomainSSLPort(Integer.valueOf(domain_ssl_port));
                                        currentAccount.save(Preferences.getPreferences(getApplicationContext()));
                                        // Both messages are queued to mHandler in order, so the
                                        // dialog is dismissed before the success toast and finish.
                                        mHandler.sendEmptyMessage(dismiss_loading_dialog_handler);
                                        mHandler.sendEmptyMessage(finish_handler);
                                    }else{
                                        // Toasts are shown on the main thread, so the failure
                                        // message is posted there through runOnUiThread.
                                        ServerAddressActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(ServerAddressActivity.this.getBaseContext(),getResources().getString(R.string.para_set_fail));
                                            }
                                        });
                                        mHandler.sendEmptyMessage(dismiss_loading_dialog_handler);

                                    }
                                } catch (SecurityEngineException | NumberFormatException e) {
                                    e.printStackTrace();
                                    ServerAddressActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(ServerAddressActivity.this.getBaseContext(),getResources().getString(R.string.para_set_fail));
                                        }
                                    });
                                    mHandler.sendEmptyMessage(dismiss_loading_dialog_handler);
                                }
                        }
                    }.start();
                }
            }

        }

    }
    /**
     * Message codes for mHandler; they only need to differ from one another.
     */
    private static final int show_loading_dialog_handler =7;
    private static final int dismiss_loading_dialog_handler =8;
    private static final int finish_handler =9;
    private LoadingDialog loadingDialog;
    /**
     * The handler is created while the activity object is built, so it is bound to the main
     * thread's looper. It runs these cases there even though the worker thread sends the messages.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case finish_handler:
                    ToastUtil.show(getBaseContext(),getResources().getString(R.string.connect_para_switch_center_success));
                    finish();
                    break;
                case show_loading_dialog_handler:
                    // Each show message builds a new dialog and replaces the field, so a later
                    // dismiss acts on the newest one.
                    loadingDialog=new LoadingDialog(ServerAddressActivity.this);
                    loadingDialog.setTitle(getResources().getString(R.string.private_key_loading_str));
                    if(!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case dismiss_loading_dialog_handler:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
}
