package com.fsck.k9.controller;

import android.app.NotificationManager;
import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.store.LocalStore;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the mail work of the accounts and tells the listeners about it.
 */
public class MessagingController {

    /** The id of an account's new-mail notification; its tag is the account's UUID. */
    public static final int NEW_MAIL_NOTIFICATION_ID = 1;

    private static MessagingController inst;

    private final Context mApplication;
    private final Set<MessagingListener> mAccountListeners = new CopyOnWriteArraySet<MessagingListener>();

    private MessagingController(Context application) {
        mApplication = application;
    }

    public static synchronized MessagingController getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (inst == null || inst.mApplication != appContext) {
            inst = new MessagingController(appContext);
        }
        return inst;
    }

    /**
     * Ends the account's mail work here: its new-mail notification is taken away.
     */
    public void deleteAccount(Context context, Account account) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(account.getUuid(), NEW_MAIL_NOTIFICATION_ID);
    }

    /**
     * Copies the folder's messages that the account's local store lacks from the server into it,
     * and with the account's syncRemoteDeletions on removes those the server no longer has;
     * returns how many new ones there were.
     */
    public synchronized int synchronizeMailbox(Account account, String folder) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        Set<String> goneUids = localStore.getUids(folder);
        Map<String, MimeMessage> messages = account.getRemoteStore().getNewMessages(folder, goneUids);
        for (Map.Entry<String, MimeMessage> message : messages.entrySet()) {
            localStore.saveMessage(folder, message.getKey(), message.getValue());
        }
        if (account.syncRemoteDeletions()) {
            localStore.deleteMessages(folder, goneUids);
        }
        return messages.size();
    }

    public void addAccountListener(MessagingListener listener) {
        mAccountListeners.add(listener);
    }

    public Set<MessagingListener> getAccountListener() {
        return mAccountListeners;
    }
}
