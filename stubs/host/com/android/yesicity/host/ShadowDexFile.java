// Host stand-in: Robolectric has no APK dex, so DexFile lists the app's compiled classes instead.
package com.android.yesicity.host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	/**
	 * Ignores the file given to the constructor; unlike DexFile, it lists class names from .class
	 * files in classpath directories holding com/android/yesicity.
	 */
	@Implementation
	protected Enumeration<String> entries() throws Exception {
		List<String> names = new ArrayList<String>();
		Enumeration<URL> roots = getClass().getClassLoader().getResources("com/android/yesicity");
		while (roots.hasMoreElements()) {
			URL url = roots.nextElement();
			if ("file".equals(url.getProtocol())) {
				File dir = new File(url.toURI());
				collect(dir.getParentFile().getParentFile().getParentFile(), dir, names);
			}
		}
		return Collections.enumeration(names);
	}

	private static void collect(File root, File file, List<String> names) {
		File[] files = file.listFiles();
		if (files == null) {
			String path = root.toURI().relativize(file.toURI()).getPath();
			if (path.endsWith(".class")) {
				names.add(path.substring(0, path.length() - 6).replace('/', '.'));
			}
			return;
		}
		for (File f : files) {
			collect(root, f, names);
		}
	}
}
