package com.android.yesicity.util;

import java.util.Locale;

/**
 * 拼音辅助类
 */
public class PinyinHelper {
	
	/**
	 * PinyinHelper 取得汉字字符串的首字符A-Z
	 * @param cityName 汉字字符串
	 * @return char 首字符,无法取得A-Z时返回'#'
	 */
	public static char getFirstLetter(String cityName){
		// An empty pinyin result, or a first character outside A-Z, yields '#'.
		String pyString = HanziToPinyin.getInstance().getPinyin(cityName);
		char firstLetter;
		if (pyString.length() == 0) {
			firstLetter = '#';
		} else {
			// The fixed locale keeps uppercasing independent of the device's default locale.
			firstLetter = pyString.toUpperCase(Locale.CHINA).charAt(0);
			if (firstLetter < 'A' || firstLetter > 'Z') {
				firstLetter = '#';
			}
		}
		return firstLetter;
	}
	
	/**
	 * PinyinHelper 判断是否是字母
	 * @param ch
	 * @return true,false
	 */
	public static boolean isLetterInAlphabet(char ch){
		if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')){
			return true;
		}else{
			return false;
		}
	}
}
