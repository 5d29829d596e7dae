/*
 * Helpers that read manifest meta-data, hash a string to MD5 hex and format today's date as an
 * order prefix.
 */
package com.dalbevex.redeem.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public static String getMetaData(Context context, String name) {
		// The empty string is returned when the key is absent or the package lookup fails.
		String data = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.containsKey(name)) {
				data = appInfo.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static String stringToMD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Both failure paths return null instead of a digest, so callers get null in place of
			// the hex string.
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);

		for (byte b : hash) {
			// Pads values below 0x10 so each byte gives two hex digits, e.g. 0x0A gives "0a" and
			// -1 is masked to 0xFF giving "ff"; the result is 32 lowercase characters.
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}
	
	public static String getDateOrder() { 
	    // Uses the device's default time zone and yields eight digits, with month and day
	    // zero-padded.
	    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");   
	    Date date = new Date(); 
	    String strDate = format.format(date); 
	    return strDate;  
	}
}
