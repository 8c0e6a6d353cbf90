package com.android.yesicity.db;

import android.content.Context;

/**
 * Names CityDB needs: the database file and the package whose @Table models get tables.
 */
public class DBConfig {

	public static String getDatabaseName(Context context) {
		return context.getPackageName() + ".db";
	}

	public static String getModelPackageName(Context context) {
		return context.getPackageName() + ".model";
	}
}
