/*
 * Lets the user write a mail for an account chosen by the UUID in the launching Intent, optionally
 * with To prefilled or filled from the contact picker. Send reads the three fields on the UI
 * thread, then builds a jakarta.mail message on a worker thread and wraps it in K9's MimeMessage.
 * The wrapped message is either sent straight through the account's Transport or passed to
 * CryptUtils.DoEncryptEmail. All outcomes come back as Messages to the shared handler on the main
 * thread, which shows a toast and finishes on success. For an encrypted message, the handler
 * starts another thread to send it.
 */
package com.fsck.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.internet.MimeMessage;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.ContactActivity;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.contact.pinyin.SortModel;
import com.gd.ca.mail.crypt.CryptUtils;
import com.gd.ca.mail.utils.ToastUtil;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;

/**
 * Writes a mail (to, subject, text) and sends it through the account's transport, encrypted by
 * CryptUtils.DoEncryptEmail when the account encrypts by default.
 */
public class MessageCompose extends BaseActivity {
    /**
     * These extra keys are written by actionComposeIntent and read back in onCreate.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TO = "to";

    /**
     * These codes share one handler with CryptUtils's codes, so each value must stay distinct from
     * the others or a result would reach the wrong branch.
     */
    private static final int MSG_SENT = 1;
    private static final int MSG_SEND_FAILED = 2;
    /** CryptUtils.DoEncryptEmail's messages: the encrypted mail, or the engine's error text. */
    private static final int MSG_ENCRYPTED = 263;
    /**
     * Handled in the same branch as MSG_SEND_FAILED, with msg.obj shown as the error text.
     */
    private static final int MSG_ENCRYPT_FAILED = 8;
    /**
     * onActivityResult matches this value to recognise the ContactActivity result.
     */
    private static final int REQUEST_CONTACTS = 1;

    private Account mAccount;
    private EditText mTo;
    private EditText mSubject;
    private EditText mBody;

    /**
     * Opens the screen to write a mail from the account to the given recipients.
     */
    public static void actionComposeIntent(Context context, Account account, String[] to) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        i.putExtra(EXTRA_TO, to);
        context.startActivity(i);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_message_compose;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAccount returns null for a UUID that is not listed. In that case the send thread's
        // first use of mAccount throws, and this is reported as a send failure.
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        mTo = (EditText) findViewById(R.id.compose_to);
        mSubject = (EditText) findViewById(R.id.compose_subject);
        mBody = (EditText) findViewById(R.id.compose_body);
        String[] to = getIntent().getStringArrayExtra(EXTRA_TO);
        if (to != null) {
            mTo.setText(TextUtils.join(", ", to));
        }
        findViewById(R.id.compose_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MessageCompose.this, ContactActivity.class), REQUEST_CONTACTS);
            }
        });
        setTitleText(getString(R.string.compose_title));
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBtnRight(getString(R.string.compose_send_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
    }

    /** Adds the contacts picked in ContactActivity to To, as the details screen's mail button writes one. */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACTS && resultCode == RESULT_OK) {
            for (SortModel contact : (List<SortModel>) data.getSerializableExtra("contact_list")) {
                String to = new Address(contact.getEmail(), contact.getName()).toString();
                // The first picked contact goes in bare and later ones follow ", ", keeping To a
                // comma-separated list for InternetAddress.parse.
                mTo.append(mTo.length() == 0 ? to : ", " + to);
            }
        }
    }

    private void onSend() {
        // The texts are read here on the UI thread, so the worker thread below uses only these
        // strings and does not touch the views.
        final String to = mTo.getText().toString();
        final String subject = mSubject.getText().toString();
        final String body = mBody.getText().toString();
        new Thread() {
            @Override
            public void run() {
                try {
                    // This Session only carries the message while it is built; sending goes
                    // through K9's Transport, not jakarta.mail.
                    jakarta.mail.internet.MimeMessage message =
                            new jakarta.mail.internet.MimeMessage(Session.getInstance(new Properties()));
                    message.setFrom(new InternetAddress(mAccount.getEmail(), mAccount.getName(), "UTF-8"));
                    // The address parse is non-strict, and a malformed list throws
                    // AddressException. That exception is caught below and shown as a send failure
                    // with its message.
                    message.setRecipients(jakarta.mail.Message.RecipientType.TO, InternetAddress.parse(to, false));
                    message.setSubject(subject, "UTF-8");
                    message.setText(body, "UTF-8");
                    message.setSentDate(new Date());
                    // saveChanges fills in the derived headers before the message is wrapped, so
                    // the wrapper sees a complete message.
                    message.saveChanges();
                    if (mAccount.isDefaultEncrypt()) {
                        // The encryption result does not come back as a return value: it arrives
                        // later on the handler as MSG_ENCRYPTED or MSG_ENCRYPT_FAILED.
                        CryptUtils.DoEncryptEmail(getCacheDir().getAbsolutePath(), new MimeMessage(message), handler);
                    } else {
                        send(new MimeMessage(message));
                    }
                } catch (Exception e) {
                    handler.obtainMessage(MSG_SEND_FAILED, e.getMessage()).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Performs network I/O, so it is only called from worker threads: the one started in onSend or
     * the one the handler starts for an encrypted message.
     */
    private void send(MimeMessage message) {
        try {
            Transport.getInstance(mAccount).send(message);
            handler.sendEmptyMessage(MSG_SENT);
        } catch (Exception e) {
            handler.obtainMessage(MSG_SEND_FAILED, e.getMessage()).sendToTarget();
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the
     * main thread; this is what makes toasts and finish safe to call here.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENT:
                    ToastUtil.show(MessageCompose.this, getString(R.string.compose_sent));
                    finish();
                    break;
                case MSG_ENCRYPTED:
                    final MimeMessage encrypted = (MimeMessage) msg.obj;
                    // handleMessage runs on the main thread, so sending the encrypted message is
                    // moved to a new thread to keep network I/O off it.
                    new Thread() {
                        @Override
                        public void run() {
                            send(encrypted);
                        }
                    }.start();
                    break;
                case MSG_SEND_FAILED:
                case MSG_ENCRYPT_FAILED:
                    // msg.obj is the exception text or the engine's error text, which can be null;
                    // it is formatted into the failure string.
                    ToastUtil.show(MessageCompose.this, getString(R.string.compose_send_failed, msg.obj));
                    break;
            }
        }
    };
}
