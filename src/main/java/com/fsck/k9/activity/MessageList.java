/*
 * Lists the cached messages of one account folder and refreshes them from the server whenever the
 * screen resumes. The account and folder are taken from the first entries of the LocalSearch in
 * the launching Intent. onResume shows the local messages at once, syncs the folder on a worker
 * thread, then redraws the list on the UI thread. Scroll callbacks compare the first visible row
 * with the previous one to hide or show the app-wide bottom bar, if one is registered with K9.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.search.LocalSearch;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

/**
 * The messages of the search's folder from the account's local store, newest first; each time the
 * list is shown a sync brings in the server's new messages. Scrolling down hides the bottom bar
 * and scrolling up shows it.
 */
public class MessageList extends Activity implements AbsListView.OnScrollListener {
    /**
     * The extra keys are written by intentDisplaySearch and read in onCreate; EXTRA_NO_THREADING
     * is stored but not read in this class.
     */
    private static final String EXTRA_SEARCH = "search";
    private static final String EXTRA_NO_THREADING = "no_threading";

    private Account mAccount;
    private String mFolder;
    private ListView mListView;
    private int mLastFirstVisibleItem;

    public static void actionDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        context.startActivity(intentDisplaySearch(context, search, noThreading, newTask, true));
    }

    public static Intent intentDisplaySearch(Context context, LocalSearch search, boolean noThreading,
            boolean newTask, boolean clearTop) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        // actionDisplaySearch always passes clearTop true, so an existing MessageList above in the
        // task is reused instead of stacked.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        mListView = (ListView) findViewById(R.id.message_list);
        mListView.setOnScrollListener(this);
        LocalSearch search = getIntent().getParcelableExtra(EXTRA_SEARCH);
        // Only the first account UUID and first folder name are used, so the search must name at
        // least one of each or get(0) throws.
        mAccount = Preferences.getPreferences(this).getAccount(search.getAccountUuids().get(0));
        mFolder = search.getFolderNames().get(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the local copy first means the list is filled before the possibly slow sync
        // finishes.
        showMessages();
        new Thread() {
            @Override
            public void run() {
                try {
                    MessagingController.getInstance(getApplication()).synchronizeMailbox(mAccount, mFolder);
                } catch (Exception e) {
                    Log.e("k9", "Sync of " + mFolder + " failed", e);
                }
                // The adapter has to be replaced on the UI thread, so the redraw is posted back
                // after the sync, whether the sync succeeded or failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessages();
                    }
                });
            }
        }.start();
    }

    private void showMessages() {
        List<Map<String, Object>> messages = mAccount.getLocalStore().getMessages(mFolder);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (Map<String, Object> message : messages) {
            // Each row's "date" value is replaced in place by its short date-time text, so it must
            // be a value DateFormat.format accepts, such as a Date.
            message.put("date", format.format(message.get("date")));
        }
        // The three keys map in order to the three view ids of the row layout.
        mListView.setAdapter(new SimpleAdapter(this, messages, R.layout.message_list_item,
                new String[] {"sender", "subject", "date"},
                new int[] {R.id.message_list_sender, R.id.message_list_subject, R.id.message_list_date}));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        K9.BottomBarListner listener = K9.getmBottomBarListner();
        if (listener != null) {
            // Only a change in the first visible row counts. For example, going from row 3 to 5
            // hides the bar, going from 5 to 2 shows it, and staying at 5 does nothing.
            if (firstVisibleItem > mLastFirstVisibleItem) {
                listener.hideBottomBar();
            } else if (firstVisibleItem < mLastFirstVisibleItem) {
                listener.showBottomBar();
            }
        }
        // Updated even when no listener is registered, so the next comparison is against the
        // current position.
        mLastFirstVisibleItem = firstVisibleItem;
    }
}
