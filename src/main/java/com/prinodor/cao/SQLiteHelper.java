/*
 * Opens the draft database with the name and version the caller passes. onCreate makes the cao
 * table of draft rows; onUpgrade drops that table and creates it again, so every stored draft is
 * lost on a version change.
 */
package com.prinodor.cao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 草稿数据库 (yibo.db): 表 cao 的列依次为 _id, userid, status, video, time
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is AUTOINCREMENT, so ids of deleted rows are not reused.
		db.execSQL("CREATE TABLE IF NOT EXISTS cao (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " userid TEXT, status TEXT, video TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cao");
		onCreate(db);
	}
}
