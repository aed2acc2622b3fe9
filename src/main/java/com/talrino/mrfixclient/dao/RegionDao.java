/*
 * Keeps a local SQLite copy of a region hierarchy, where each row stores a region id, a name and a
 * parent id, and seeds it from a JSON asset the first time the DAO is built. Every database method
 * opens a database through RegionDbHelper, runs one statement or batch, closes the database and
 * swallows any exception. Callers therefore get null or nothing back instead of an error.
 * RegionDbHelper calls the two static SQL builders to create and recreate the table. The top level
 * of the hierarchy is read with parent id "0".
 */
package com.talrino.mrfixclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrino.mrfixclient.model.RegionInfoItem;
import com.talrino.mrfixclient.net.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class RegionDao {
	private static final String TAG = RegionDao.class.getSimpleName();
	private RegionDbHelper dbHelper;

	public RegionDao(Context context) {
		this.dbHelper = new RegionDbHelper(context);
		// 地区表为空时, 存入随应用发布的地区 (assets/regions.json).
		List<RegionInfoItem> cities = findRegionsByPid("0");
		// A null list means the query failed, so seeding runs only when the query worked and
		// returned no rows.
		if (cities != null && cities.isEmpty()) {
			// loadRegions returns null on an IOException, and saveRegions does nothing for a null
			// list.
			saveRegions(loadRegions(context));
		}
	}

	private static List<RegionInfoItem> loadRegions(Context context) {
		try {
			InputStream in = context.getAssets().open("regions.json");
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// asset as one string.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return JsonUtils.fromJsonPathList(json, RegionInfoItem.class);
		} catch (IOException e) {
			Log.e(TAG, "exception===" + e, e);
			return null;
		}
	}

	static  String buildCreateTableSql() {
		// The autoincrement id is a local row key, separate from region_id. The region columns
		// have text affinity, so the integer ids stored in them are read back and matched as text.
		return String.format("create table %s (id integer primary key autoincrement,%s varchar(500),%s varchar(500),%s varchar(500))", new Object[] { "region_table","region_id", "region_name", "region_pid" });
	}
	
	static String buildDropTableSql(){
		return String.format("drop table if exists %s", new Object[]{"region_table"});
	}

	public final String findRegionIdByName(String name) {
		String regionId = null;
		Cursor cursor;
		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select region_id from region_table where region_name= ?", new String[] {name });
			// Only the first matching row is used if several regions share the name.
			if (cursor.moveToNext()) {
				regionId = cursor.getString(0);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regionId;
	}

	public final void saveRegions(List<RegionInfoItem> regions) {
		double elapsed = 0.0D;
		long begin = System.currentTimeMillis();
		if (regions != null) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// All inserts share one transaction. If any insert throws before
				// setTransactionSuccessful, endTransaction rolls the whole batch back.
				db.beginTransaction();
				try {
					for (RegionInfoItem region : regions) {
						// "or ignore" skips a row that breaks a table constraint instead of
						// aborting the batch.
						db.execSQL("insert or ignore into region_table (region_id,region_name,region_pid) VALUES(?,?,?)", new Object[] { Integer.valueOf(region.getId()), region.getName(), Integer.valueOf(region.getPid()) });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			elapsed = System.currentTimeMillis() - begin;
		}
	}

	public final List<RegionInfoItem> findRegionsByPid(String pId) {
		List<RegionInfoItem> regions = null;
		Cursor cursor;
		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
			regions = new ArrayList<RegionInfoItem>();
			// The parent id is matched as text, for example "0" for the top level.
			cursor = db.rawQuery("select * from region_table where region_pid= ?", new String[] {pId });
			
			while (cursor.moveToNext()) {
				RegionInfoItem item = new RegionInfoItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("region_name")));
				regions.add(item);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure returns null, while no matching rows returns an empty list. The constructor
			// depends on this difference.
			regions = null;
		}
		return regions;
	}
	
	public final void clearRegions() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only the rows are deleted and the table is kept, so saveRegions can refill it
			// without recreating it.
			db.execSQL("delete from region_table");
			db.close();
		} catch (Exception e) {
		    Log.e(TAG, "exception===" + e, e);
		}
	}
}
