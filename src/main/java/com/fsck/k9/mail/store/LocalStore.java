/*
 * Keeps each account's message summaries in its own SQLite database, one row per folder and UID.
 * Each public method opens the database, which creates the messages table if it is absent, does
 * its work and closes it again, so no connection is held between calls. MessagingController fills
 * the cache with saveMessage, asks getUids which UIDs it already holds and removes rows with
 * deleteMessages. getMessages reads the summaries back.
 */
package com.fsck.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.mail.Address;
import jakarta.mail.internet.InternetAddress;

/**
 * An account's local message cache: one SQLite database holding, per folder and UID, each synced
 * message's sender, subject and date.
 */
public class LocalStore {
    private final Context mContext;
    private final String mDatabaseName;

    public LocalStore(Context context, String accountUuid) {
        mContext = context;
        // The file is named after the account's UUID, so each account has its own cache: UUID abc
        // gives abc.db.
        mDatabaseName = accountUuid + ".db";
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(mDatabaseName, Context.MODE_PRIVATE, null);
        // Running this on every open gives a new or deleted database its table before any query
        // runs.
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (folder TEXT, uid TEXT, sender TEXT, subject TEXT,"
                + " date INTEGER, PRIMARY KEY (folder, uid))");
        return db;
    }

    public Set<String> getUids(String folder) {
        Set<String> uids = new HashSet<String>();
        SQLiteDatabase db = open();
        try {
            Cursor cursor = db.query("messages", new String[] {"uid"}, "folder = ?", new String[] {folder},
                    null, null, null);
            while (cursor.moveToNext()) {
                uids.add(cursor.getString(0));
            }
            cursor.close();
        } finally {
            db.close();
        }
        // The set is empty when the folder has no rows.
        return uids;
    }

    /** Keeps the message's sender (name, else address), subject and date under its UID. */
    public void saveMessage(String folder, String uid, MimeMessage message) throws MessagingException {
        ContentValues values = new ContentValues();
        values.put("folder", folder);
        values.put("uid", uid);
        try {
            Address[] from = message.getMessage().getFrom();
            if (from != null && from.length > 0) {
                // Only the first From address counts. When there is none, the sender column is
                // left unset and reads back as null.
                InternetAddress sender = (InternetAddress) from[0];
                values.put("sender", sender.getPersonal() != null ? sender.getPersonal() : sender.getAddress());
            }
            values.put("subject", message.getMessage().getSubject());
            Date date = message.getMessage().getSentDate();
            // Stored as milliseconds since the epoch; a message without a sent date takes the time
            // it was saved.
            values.put("date", (date != null ? date : new Date()).getTime());
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        SQLiteDatabase db = open();
        try {
            // With the (folder, uid) primary key and CONFLICT_IGNORE, saving a UID the folder
            // already has keeps the old row and drops the new values.
            db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            db.close();
        }
    }

    /**
     * The sender, subject and date (a Date) of each message of the folder, newest first.
     */
    public List<Map<String, Object>> getMessages(String folder) {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = open();
        try {
            Cursor cursor = db.query("messages", new String[] {"sender", "subject", "date"}, "folder = ?",
                    new String[] {folder}, null, null, "date DESC");
            while (cursor.moveToNext()) {
                Map<String, Object> message = new HashMap<String, Object>();
                message.put("sender", cursor.getString(0));
                message.put("subject", cursor.getString(1));
                message.put("date", new Date(cursor.getLong(2)));
                messages.add(message);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return messages;
    }

    /** Removes the folder's messages with these UIDs. */
    public void deleteMessages(String folder, Set<String> uids) {
        SQLiteDatabase db = open();
        try {
            // This runs one delete per UID. A UID with no row deletes nothing, and an empty set
            // only opens and closes the database.
            for (String uid : uids) {
                db.delete("messages", "folder = ? AND uid = ?", new String[] {folder, uid});
            }
        } finally {
            db.close();
        }
    }

    /** Removes the whole cache. */
    public void delete() {
        // Removes the database file; a later open creates an empty one with a fresh table.
        mContext.deleteDatabase(mDatabaseName);
    }
}
