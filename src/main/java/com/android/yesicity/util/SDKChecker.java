/*
 * Reads the device's SDK level once at class load and compares it with fixed platform version
 * codes, so callers can branch on which Android APIs are available.
 */
package com.android.yesicity.util;

/**
 * SDK版本问题检测类
 *
 */
public class SDKChecker {
	
	public static final int ICS = android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH; //4.0-public API 14
	public static final int HoneyComb = android.os.Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Parsed from the string form of the SDK level; parseInt throws if that string is not numeric.
	 */
	public static int sSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	public static int sEclair = android.os.Build.VERSION_CODES.ECLAIR; //2.0-public API 5
	public static int sDonut = android.os.Build.VERSION_CODES.DONUT; //1.6-public API 4
	
	public static boolean AboveDonut() {
		return sSdkVersion > sDonut;
	}
	
	public static boolean AboveOrEqualICS() {
		return sSdkVersion >= ICS;
	}
	
	public static boolean AboveOrEqualHoneyComb() {
		return sSdkVersion >= HoneyComb;
	}
}
