// Stand-in for Sprinkles' Utils: table, column and key lookups from the model annotations.
package se.emilsjolander.sprinkles;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;

public class Utils {

	public static String getTableName(Class<? extends Model> clazz) {
		return clazz.getAnnotation(Table.class).value();
	}

	/** "key"=value for each @PrimaryKey column of the model, joined with AND. */
	public static String getWhereStatement(Model model) {
		List<String> parts = new ArrayList<String>();
		try {
			for (Field f : getColumns(model.getClass())) {
				if (f.isAnnotationPresent(PrimaryKey.class)) {
					parts.add(quote(getColumnName(f)) + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(f.get(model))));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return TextUtils.join(" AND ", parts);
	}

	static List<Field> getColumns(Class<?> clazz) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> c = clazz; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					columns.add(f);
				}
			}
		}
		return columns;
	}

	static String getColumnName(Field f) {
		return f.getAnnotation(Column.class).value();
	}

	static String quote(String name) {
		return "\"" + name + "\"";
	}

	static String getSqlType(Class<?> type) {
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class ? "INTEGER" : "TEXT";
	}

	/**
	 * Only int, long, boolean, double, float, byte[] and String fields, boxed or not, are set
	 * here, and fields of other types are left untouched; Sprinkles instead converts values
	 * through its type serializers, including custom registered ones.
	 */
	static void fill(Model model, Cursor c) throws IllegalAccessException {
		for (Field f : getColumns(model.getClass())) {
			int i = c.getColumnIndex(getColumnName(f));
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(model, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(model, c.getLong(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(model, c.getInt(i) != 0);
			} else if (t == double.class || t == Double.class) {
				f.set(model, c.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				f.set(model, c.getFloat(i));
			} else if (t == byte[].class) {
				f.set(model, c.getBlob(i));
			} else if (t == String.class) {
				f.set(model, c.getString(i));
			}
		}
	}
}
