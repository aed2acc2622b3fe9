/*
 * Opens version 1 of the app database and builds the region table through RegionDao's SQL
 * builders. A version change drops and recreates the table empty, so the next RegionDao reseeds
 * it.
 */
package com.talrino.mrfixclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RegionDbHelper extends SQLiteOpenHelper {

	public RegionDbHelper(Context context) {
		super(context, "MrFixClient_DB", null, 1);
	}

	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(RegionDao.buildCreateTableSql());
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(RegionDao.buildDropTableSql());
		db.execSQL(RegionDao.buildCreateTableSql());
	}
}
