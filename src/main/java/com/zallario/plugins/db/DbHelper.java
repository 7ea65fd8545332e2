package com.zallario.plugins.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a database file; a null path means the bookcase database. The caller closes the handle.
 */
public interface DbHelper {

	SQLiteDatabase open(String database_path) throws SQLException;

	SQLiteDatabase openOnlyRead(String database_path) throws SQLException;
}
