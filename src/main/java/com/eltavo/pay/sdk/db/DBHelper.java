package com.eltavo.pay.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The operation log: one row per recorded operation (op code and where it came from), uploaded
 * in _id order by OpRecordRequest and deleted once the server has taken them.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "zy_pay_op.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "op_record";
	private static DBHelper sInstance;

	public static synchronized DBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, op TEXT NOT NULL, fromw TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertItem(String op, String from) {
		ContentValues values = new ContentValues();
		values.put("op", op);
		values.put("fromw", from);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * @return every row (_id, op, fromw), oldest first
	 */
	public synchronized Cursor query() {
		return getReadableDatabase().query(TABLE, new String[] {"_id", "op", "fromw"},
				null, null, null, null, "_id ASC");
	}

	/**
	 * Deletes the rows up to and including lastId.
	 */
	public synchronized void deleteMore(int lastId) {
		getWritableDatabase().delete(TABLE, "_id <= ?", new String[] {String.valueOf(lastId)});
	}
}
