package com.zallario.plugins.update;

import android.content.Context;

import com.zallario.plugins.db.impl.DbOption;

/**
 * Reads and writes single values of the bookcase database.
 */
public class DataService {
	private DbOption dbOption;

	public DataService(Context context) {
		dbOption = new DbOption(context);
	}

	/**
	 * The first column of the first row: "" when there is no row, null on an error.
	 */
	public String getParamValue(String sql) {
		return dbOption.searchStackroom(sql);
	}

	public boolean updateValue(String sql) {
		return dbOption.execSQL(sql);
	}
}
