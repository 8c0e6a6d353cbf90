// Stand-in for Sprinkles' Migration: table statements built from the model annotations, run in order.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.PrimaryKey;

public class Migration {
	private final List<String> statements = new ArrayList<String>();

	/**
	 * Only column types and PRIMARY KEY are written here; Sprinkles also writes the constraints of
	 * its other column annotations.
	 */
	public void createTable(Class<? extends Model> clazz) {
		List<String> defs = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		for (Field f : Utils.getColumns(clazz)) {
			defs.add(Utils.quote(Utils.getColumnName(f)) + " " + Utils.getSqlType(f.getType()));
			if (f.isAnnotationPresent(PrimaryKey.class)) {
				keys.add(Utils.quote(Utils.getColumnName(f)));
			}
		}
		if (!keys.isEmpty()) {
			defs.add("PRIMARY KEY(" + TextUtils.join(",", keys) + ")");
		}
		statements.add("CREATE TABLE " + Utils.quote(Utils.getTableName(clazz)) + " (" + TextUtils.join(", ", defs) + ")");
	}

	public void dropTable(Class<? extends Model> clazz) {
		statements.add("DROP TABLE IF EXISTS " + Utils.quote(Utils.getTableName(clazz)));
	}

	void execute(SQLiteDatabase db) {
		for (String sql : statements) {
			db.execSQL(sql);
		}
	}
}
