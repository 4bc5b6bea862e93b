/*
 * Static settings shared across the package, written by PromoLoader.applyConfig from the
 * downloaded or cached JSON and read by the dialogs; isTestDialog checks a name against the
 * comma-split test list.
 */
package com.midavel.union.android;

import android.text.TextUtils;

public final class Config {
	
	public static String marketChannel = "androidmarket";
	
	// the last matched pkgname from union.json
	public static String matchedPkgName;
	
	public static long adTimeout;
	
	public static long intervalTime = 60 * 20;
	
	// for update
	public static String verId;
	public static String verTitle;
	public static String verBody;
	
	// for message
	public static String msgId;
	public static String msgTitle;
	public static String msgBody;
	public static String msgPkgName;
	
	public static String[] testDialogs;
	
	public static boolean isTestDialog(String dialog){
		if(testDialogs == null || TextUtils.isEmpty(dialog)){
			return false;
		}
		String key;
		for (int i = 0, n = testDialogs.length; i < n; i++) {
			key = testDialogs[i];
			// Entries are trimmed, so splitting "a, b" still lets "b" match.
			if(key != null && dialog.equals(key.trim())){
				return true;
			}
		}
		return false;
	}
}
