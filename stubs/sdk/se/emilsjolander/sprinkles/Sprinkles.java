// Stand-in for Sprinkles: holds the database name and migrations; opens the SQLite database on first use.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class Sprinkles {
	private static Sprinkles instance;
	private final Context context;
	private final String dbName;
	private final int baseVersion;
	private final List<Migration> migrations = new ArrayList<Migration>();
	private SQLiteDatabase db;

	private Sprinkles(Context context, String dbName, int baseVersion) {
		this.context = context;
		this.dbName = dbName;
		this.baseVersion = baseVersion;
	}

	public static Sprinkles init(Context context, String dbName, int initialDatabaseVersion) {
		instance = new Sprinkles(context.getApplicationContext(), dbName, initialDatabaseVersion);
		return instance;
	}

	public void addMigration(Migration migration) {
		migrations.add(migration);
	}

	static SQLiteDatabase getDatabase() {
		final Sprinkles s = instance;
		if (s.db == null) {
			s.db = new SQLiteOpenHelper(s.context, s.dbName, null, s.baseVersion + s.migrations.size()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					onUpgrade(db, s.baseVersion, s.baseVersion + s.migrations.size());
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					for (int i = Math.max(0, oldVersion - s.baseVersion); i < newVersion - s.baseVersion; i++) {
						s.migrations.get(i).execute(db);
					}
				}
			}.getWritableDatabase();
		}
		return s.db;
	}
}
