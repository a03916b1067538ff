/*
 * Stores pending requests as url and JSON text rows in one SQLite table, reads them back grouped,
 * and deletes them by ID. One helper is shared by the whole process and is created lazily under
 * double-checked locking. queryBatches merges rows that share the JSON fields category,
 * subCategory, identifier, version and actionId plus the url into one model, and that model's
 * "values" array collects every matching row's values. deleteBatches then removes rows by a
 * comma-separated ID list.
 */
package com.android.library.http.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.android.apps.config.util.CLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 
 * SQLite helper for the table of batched requests.
 *
 */
public class BatchDbHelper extends SQLiteOpenHelper {

	/**
	 * Volatile is required so that the double-checked lock in getInstance hands other threads a
	 * fully constructed helper.
	 */
	private static volatile BatchDbHelper instance;
	private static String databaseName = "cube26_network_library";
	/**
	 * The helper keeps the context of the first caller, and contexts passed on later calls are
	 * ignored.
	 */
	public static BatchDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (BatchDbHelper.class) {
				if (instance == null) {
					instance = new BatchDbHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file.
	 */
	private static final int VERSION = 8;
	
	private BatchDbHelper(Context context) {
		super(context, databaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CLog.debug("HTTPLibrary", "Create table called in onCreate()");
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS table_batch (ID INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT,json TEXT)");
		} catch (SQLiteException e) {
			CLog.error("HTTPLibraryError", "SQLite Exception " + e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CLog.debug("HTTPLibrary", "onUpgrade() is called");

		// A database older than version 8 may lack the table, so it is created here, and IF NOT
		// EXISTS makes this do nothing when the table is already there.
		if (oldVersion < 8) {
			try {
				CLog.debug("HTTPLibrary", "Creating CREATE_TABLE_BATCH table ");
				db.execSQL("CREATE TABLE IF NOT EXISTS table_batch (ID INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT,json TEXT)");
			} catch (Exception e) {
				CLog.error("HTTPLibrary", String.valueOf(e));
			}
		}

	}

	/*************************************** Table BATCH ***************************************/
	public synchronized void insertBatch(String url, String json) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// The url and json are bound as parameters, so quotes inside the JSON cannot break the
			// statement.
			String sb = "insert into table_batch(url,json) values (?,?)";
			CLog.debug("HTTPLibrary", "SQLite Insert Statement " + sb);
			SQLiteStatement statement = db.compileStatement(sb);
			statement.bindString(1, url);
			statement.bindString(2, json);
			// Failures are logged and swallowed, so the caller cannot tell whether the row was
			// stored.
			statement.executeInsert();

		} catch (Exception e) {
			CLog.error("HTTPLibrary", "Exception in inserting batch analytics data "
					+ e);
			e.printStackTrace();
		}
	}

	//The parameter is passed to the query as its row limit
	public ArrayMap<String, DBModel> queryBatches(String query) {
		// Map keys are group keys, and each model keeps the ID and url of the first row seen for
		// its group.
		ArrayMap<String, DBModel> mList = new ArrayMap<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query("table_batch", null, null, null, null, null, null, query);

			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(cursor.getColumnIndex("ID"));
					String url = cursor.getString(cursor.getColumnIndex("url"));

					JsonParser parser = new JsonParser();

					// The stored text must be a JSON object holding all five key fields. A bad
					// cast or a missing field throws, the catch ends the loop, and the groups
					// built so far are returned.
					JsonObject json = (JsonObject) parser.parse(cursor.getString(cursor.getColumnIndex("json")));
					// The parts are joined with no separator, e.g. "a", "b", "c", "1", "x" and url
					// "u" give the key "abc1xu".
					String group_key = json.get("category").getAsString() + json.get("subCategory").getAsString() + json.get("identifier").getAsString() + json.get("version").getAsString() +json.get("actionId").getAsString()+ url;

					//Check for same group key.
					DBModel dbModel = mList.get(group_key);
					// For rows A, B, C in one group, B's values get A's appended and the result is
					// set on A's stored object; C then gives C, B, A order.
					if (dbModel!=null){
						JsonObject json1 = dbModel.getgJsonObject();
						JsonArray jsonArray1 = json.getAsJsonArray("values"); //Values of the current row come first.
						JsonArray jsonArray2 = json1.getAsJsonArray("values"); //Values collected earlier for the same group key.
						//Add all previous array.
						jsonArray1.addAll(jsonArray2);
						//Now there is json array containing both analytics data.
						//Add this json array to gson.
						dbModel.getgJsonObject().add("values",jsonArray1);
					}else {
						mList.put(group_key, new DBModel(id, json, url));
					}


				} while (cursor.moveToNext());

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if (cursor!=null){
				// Closing in finally releases the cursor even after a parse failure.
				cursor.close();
			}
		}
		return mList;
	}

	/**
	 * ids goes into the SQL text as written, e.g. "3,4,7" deletes rows 3, 4 and 7. The method
	 * returns true only when at least one row was removed, and a SQLiteException yields false.
	 */
	public synchronized boolean deleteBatches(String ids) {
		int result = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			result = db.delete("table_batch",
					"ID IN ("+ids+")", null);

		} catch (SQLiteException e) {
			// A failed delete is reported as false
		}
		return result > 0;

	}
}
