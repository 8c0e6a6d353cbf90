package com.android.yesicity.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Turns Chinese characters into toneless upper-case pinyin with no spaces, e.g. "北京 Cafe" gives
 * "BEIJINGCAFE". Other characters are kept (upper-cased); null gives "".
 */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;
	private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public synchronized String getPinyin(String input) {
		if (input == null) {
			return "";
		}
		return mTransliterator.transliterate(input).replaceAll("\\s", "").toUpperCase(Locale.ENGLISH);
	}
}
