package com.android.library.chathistory.statement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class SqlStatement {

	/**
	 * DataBase sql statement
	 */
	protected String sql = null;

	/**
	 * DataBase compiled statement
	 */
	protected SQLiteStatement statement;


	/**
	 * Compile {@link #sql} SqlStatements
	 *
	 * @param dbw SQLite Database instance
	 */
	public final SQLiteStatement compile(final SQLiteDatabase dbw) {
		statement = dbw.compileStatement(sql);
		return statement;
	}

	/**
	 * Marks the current transaction successful and ends it.
	 */
	public static void endTransaction(final SQLiteDatabase dbw) {
		dbw.setTransactionSuccessful();
		dbw.endTransaction();
	}

}
