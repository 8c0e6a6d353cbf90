// Stand-in for Sprinkles' Model: a row of the table named by its @Table, one column per @Column field.
package se.emilsjolander.sprinkles;

import android.database.SQLException;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {

	public boolean isValid() {
		return true;
	}

	protected void beforeSave() {
	}

	/** Inserts the row, replacing the one with the same primary key; false if invalid or not written. */
	public final boolean save() {
		if (!isValid()) {
			return false;
		}
		beforeSave();
		List<Field> columns = Utils.getColumns(getClass());
		String[] names = new String[columns.size()];
		String[] marks = new String[columns.size()];
		Object[] args = new Object[columns.size()];
		try {
			for (int i = 0; i < args.length; i++) {
				names[i] = Utils.quote(Utils.getColumnName(columns.get(i)));
				marks[i] = "?";
				args[i] = columns.get(i).get(this);
			}
			Sprinkles.getDatabase().execSQL("INSERT OR REPLACE INTO " + Utils.quote(Utils.getTableName(getClass()))
					+ " (" + TextUtils.join(",", names) + ") VALUES (" + TextUtils.join(",", marks) + ")", args);
			return true;
		} catch (IllegalAccessException | SQLException e) {
			return false;
		}
	}
}
