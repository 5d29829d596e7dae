/*
 * Reads and writes booleans, ints and strings in the private preferences file named by SP_NAME.
 * Every method opens that file on first use and caches it in sp, so the context passed to the
 * first call decides whose storage is used and later contexts are ignored. Writes use commit,
 * which stores synchronously, and its success flag is ignored.
 */
package com.dalbevex.redeem.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtils {
	public final static String SP_NAME = "config";
	/**
	 * Shared by all methods; null until the first call of any of them.
	 */
	private static SharedPreferences sp;

	public static Boolean getBoolean(Context ctx, String key, Boolean defValue) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getBoolean(key, defValue);
	}

	public static int getInt(Context ctx, String key, int defValue) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getInt(key, defValue);
	}

	public static String getString(Context ctx, String key, String defValue) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getString(key, defValue);
	}

	public static void saveBoolean(Context ctx, String key, Boolean value) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putBoolean(key, value).commit();
	}

	public static void saveInt(Context ctx, String key, int value) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putInt(key, value).commit();
	}

	public static void saveString(Context ctx, String key, String value) {
		if (sp == null) {
			sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putString(key, value).commit();
	}
}
