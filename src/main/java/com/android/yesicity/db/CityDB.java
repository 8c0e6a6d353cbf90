/*
 * Builds the app's SQLite schema through the Sprinkles library. It scans the installed APK's dex
 * file for class names and creates an instance of each concrete Model subclass in the configured
 * model package. It then registers a migration that drops and recreates the table of every such
 * class annotated with Table. getInstance hands out one shared object holding the first context it
 * received; initDB must be called on it before the database is used, and repeated calls do
 * nothing.
 */
package com.android.yesicity.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.Sprinkles;
import se.emilsjolander.sprinkles.annotations.Table;

public class CityDB {
	private static final String TAG = "CITY_DB";
	private static Sprinkles sprinkles;
	private boolean isInited;
	private static CityDB singleton = null;
	private Migration initialMigration;
	private Context context;

	private CityDB(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept for the life of the process; contexts passed on later
	 * calls are ignored.
	 */
	public static CityDB getInstance(Context context) {
		if (singleton == null) {
			singleton = new CityDB(context);
		}
		return singleton;
	}

	public void initDB() {
		if (isInited) {
			// db is inited.
			return;
		}
		// Sprinkles and the migration must exist before createDB, which fills that migration and
		// registers it with this Sprinkles instance.
		sprinkles = Sprinkles.init(context,
				DBConfig.getDatabaseName(context), 0);
		initialMigration = new Migration();
		createDB();
		isInited = true;
	}

	private <T extends Model> void createDB() {
		List<T> list = getAllModelClasses(context);
		for (T model : list) {
			if (model.getClass().isAnnotationPresent(Table.class)) {
				// add the change for table creation to the migrator
				initialMigration.dropTable(model.getClass());
				initialMigration.createTable(model.getClass());
			}
		}
		// three empty migrations come before the table migration
		sprinkles.addMigration(new Migration());
		sprinkles.addMigration(new Migration());
		sprinkles.addMigration(new Migration());
		sprinkles.addMigration(initialMigration);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> getAllModelClasses(Context context) {
		List<T> modelList = new ArrayList<T>();
		try {
			List<String> nameList;
			nameList = getAll(context);
			for (String name : nameList) {
				if (name.startsWith(DBConfig.getModelPackageName(context))) {
					T model = (T) getModelClass(name, context);
					if (model != null) {
						modelList.add(model);
					}
				}
			}
		} catch (IOException e) {
			// A failed APK lookup aborts the scan before the loop, so the caller gets an empty
			// list and no tables are added.
			Log.e(TAG, e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return modelList;
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> T getModelClass(String name,
			Context context) {
		Model model = null;
		Class<?> c = null;
		try {
			// Classes under these two prefixes are never loaded; every other name is loaded and
			// statically initialised with the context's class loader.
			if (!name.startsWith("com.unionpay")
					&& !name.startsWith("org.bouncycastle")) {
				c = Class.forName(name, true, context.getClass()
						.getClassLoader());
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		// Only concrete Model subclasses are built, through their no-argument constructor; a
		// missing class or a failed constructor leaves null, which getAllModelClasses skips.
		if (c != null && Model.class.isAssignableFrom(c)
				&& !Modifier.isAbstract(c.getModifiers())) {
			try {
				model = (Model) c.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return (T) model;
	}

	@SuppressWarnings("unused")
	private Enumeration<?> getAllClasses(Context context)
			throws PackageManager.NameNotFoundException, IOException {
		String apkName = getSourcePath(context);
		DexFile dx = new DexFile(apkName);
		return dx.entries();
	}

	private List<String> getAll(Context context)
			throws PackageManager.NameNotFoundException, IOException {
		String apkName = getSourcePath(context);
		DexFile dx = new DexFile(apkName);
		Enumeration<String> dexEntries = dx.entries();
		List<String> classNames = new ArrayList<String>();
		while (dexEntries.hasMoreElements()) {
			String className = dexEntries.nextElement();
			// Only the app's own classes pass here; getAllModelClasses narrows this further to the
			// model package.
			if (className.startsWith("com.android.yesicity")) {
				classNames.add(className);
			}
		}
		return classNames;
	}

	private String getSourcePath(Context context)
			throws PackageManager.NameNotFoundException {
		// path of the installed APK
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), 0);
		return ai.sourceDir;
	}
}
