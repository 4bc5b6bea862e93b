/*
 * Offers an upgrade once per announced version. showUpgrade checks on the calling thread that
 * Config.verId is set, newer than the installed version and not yet seen. It fills in a default
 * title and body when none are given, then builds, shows and marks the dialog on the UI thread. A
 * true result tells parseConfig that a dialog was posted, so the message dialog is skipped.
 */
package com.midavel.union.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

public final class UpgradeDialog {

	static Dialog dialog;
	
	public static OnClickListener upgradeListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			dialog.cancel();
			UnionUtils.openMarketLink(UnionUtils.buildMarketLink(Config.matchedPkgName, "upgrade"));
		}
	};
	
	public static OnClickListener dismissListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			dialog.cancel();
		}
	};
	
	public static boolean showUpgrade() {
		if(TextUtils.isEmpty(Config.verId)){
			return false;
		}
		// Equal or older announced versions are ignored, for example verId 1.9 against an
		// installed 1.10.
		if(compareVersions(Config.verId, UnionUtils.getAppVersionName()) <= 0){
			return false;
		}
		final String sawKey = "KEY_SAW_UPGRADE." + Config.verId;
		final SharedPreferences prefs = UnionTracker.prefs;
		if(!prefs.getBoolean(sawKey, false)){
			
			final String title;
			if(TextUtils.isEmpty(Config.verTitle)){
				title = String.format("<font color='red'><b>New Version %s Released!</b></font>", Config.verId);
			}
			else{
				title = Config.verTitle;
			}

			final String body;
			if(TextUtils.isEmpty(Config.verBody)){
				body = String.format("Bugs fixed for some certain devices!");
			}
			else{
				body = Config.verBody;
			}
			
			UnionManager.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnionManager.activity);
					alertDialog.setTitle(Html.fromHtml(title));
					alertDialog.setMessage(Html.fromHtml(body));
					alertDialog.setPositiveButton("Cancel", new UpgradeCancelListener());
					alertDialog.setNegativeButton("Upgrade", new UpgradeOkListener());
					
					dialog = alertDialog.create();
					UnionManager.showDialog(dialog);
					
					String sawKey = "KEY_SAW_UPGRADE." + Config.verId;
					Editor editor = UnionTracker.prefs.edit();
					editor.putBoolean(sawKey, true);
					// The flag is stored per version id, so a newer verId shows again.
					editor.commit();
				}
			});
			return true;
		}
		return false;
	}
	
	// Compares dotted versions part by part, numbers by value: "1.10" is newer than "1.9".
	private static int compareVersions(String a, String b) {
		// Parts that are not plain numbers of up to 18 digits, which fit a long, compare as text.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			int c = x[i].matches("\\d{1,18}") && y[i].matches("\\d{1,18}")
					? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		// When one list runs out the longer one wins, so 1.2.1 is newer than 1.2.
		return x.length - y.length;
	}
	
}
