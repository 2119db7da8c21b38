package com.gd.ca.mail.contact.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gd.ca.mail.contact.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact database: one table of contacts, each with its Id, person (name) and address (email).
 * Every call holds the manager, so a close from another thread never lands in the middle of one.
 */
public class ContactDbManager {
	public static final String Id = "_id";
	public static final String person = "person";
	public static final String address = "address";

	private static final String DATABASE_NAME = "contacts.db";
	private static final String TABLE = "contacts";
	private static final int DATABASE_VERSION = 1;

	private static ContactDbManager instance;

	private final Context context;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	private ContactDbManager(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ person + " TEXT, " + address + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * One manager per application.
	 */
	public static synchronized ContactDbManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ContactDbManager(app);
		}
		return instance;
	}

	public synchronized void open() {
		db = helper.getWritableDatabase();
	}

	public synchronized void close() {
		helper.close();
	}

	/**
	 * The database as last opened, opened again if it has been closed since.
	 */
	private synchronized SQLiteDatabase database() {
		if (db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	/**
	 * @return the new row's id, or -1 on failure
	 */
	public synchronized long insert(String nullColumnHack, ContentValues values) {
		return database().insert(TABLE, nullColumnHack, values);
	}

	/**
	 * Updates the rows whose whereColumns equal whereArgs, one by one.
	 *
	 * @return whether a row changed
	 */
	public synchronized boolean update(String[] whereColumns, String[] whereArgs, ContentValues values) {
		StringBuilder where = new StringBuilder();
		for (String column : whereColumns) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(column).append(" = ?");
		}
		return database().update(TABLE, values, where.toString(), whereArgs) > 0;
	}

	/**
	 * @return the number of rows deleted, or -1 on failure
	 */
	public synchronized int delete(String column, int id) {
		try {
			return database().delete(TABLE, column + " = ?", new String[]{String.valueOf(id)});
		} catch (RuntimeException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Every contact, with the given columns read into its SortModel.
	 */
	public synchronized List<SortModel> findAll(String[] columns) {
		List<SortModel> list = new ArrayList<SortModel>();
		Cursor cursor = database().query(TABLE, columns, null, null, null, null, null);
		try {
			int idIndex = cursor.getColumnIndex(Id);
			int personIndex = cursor.getColumnIndex(person);
			int addressIndex = cursor.getColumnIndex(address);
			while (cursor.moveToNext()) {
				SortModel model = new SortModel();
				if (idIndex != -1)
					model.setId(cursor.getInt(idIndex));
				if (personIndex != -1)
					model.setName(cursor.getString(personIndex));
				if (addressIndex != -1)
					model.setEmail(cursor.getString(addressIndex));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
