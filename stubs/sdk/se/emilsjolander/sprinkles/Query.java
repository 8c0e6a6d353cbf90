// Stand-in for Sprinkles' Query: runs a SELECT and maps the first row onto a new model.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.lang.reflect.Constructor;

public final class Query {

	public static <T extends Model> OneQuery<T> one(Class<T> clazz, String sql, Object... args) {
		String[] strArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strArgs[i] = String.valueOf(args[i]);
		}
		return new OneQuery<T>(clazz, sql, strArgs);
	}

	public static final class OneQuery<T extends Model> {
		private final Class<T> clazz;
		private final String sql;
		private final String[] args;

		OneQuery(Class<T> clazz, String sql, String[] args) {
			this.clazz = clazz;
			this.sql = sql;
			this.args = args;
		}

		/** The first matching row, or null. */
		public T get() {
			Cursor c = Sprinkles.getDatabase().rawQuery(sql, args);
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				T model = constructor.newInstance();
				Utils.fill(model, c);
				return model;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			} finally {
				c.close();
			}
		}
	}
}
