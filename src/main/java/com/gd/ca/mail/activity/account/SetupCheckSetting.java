package com.gd.ca.mail.activity.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fsck.k9.Account;
import com.fsck.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.fsck.k9.mail.Transport;
import com.gd.ca.mail.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks an account's incoming or outgoing server on a background thread and posts the outcome to
 * the handler: 1 when the incoming server passed, 2 when the outgoing one did, 3 with the error
 * text in obj when the check failed.
 */
public class SetupCheckSetting {
    /** Counts the checks started and cancelled; only the latest check's result is posted. */
    private final AtomicInteger mCheck = new AtomicInteger();

    public void actionCheckSettings(final Context context, final Account account, final Handler handler,
            final CheckDirection direction) {
        final int check = mCheck.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                Message msg;
                try {
                    if (direction == CheckDirection.INCOMING) {
                        account.getRemoteStore().checkSettings();
                        msg = handler.obtainMessage(1);
                    } else {
                        Transport.getInstance(account).checkSettings();
                        msg = handler.obtainMessage(2);
                    }
                } catch (Exception e) {
                    msg = handler.obtainMessage(3, context.getString(R.string.setup_check_failed, e.getMessage()));
                }
                if (check == mCheck.get()) {
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /** Drops the result of the check that is running. */
    public void onCancel() {
        mCheck.incrementAndGet();
    }
}
