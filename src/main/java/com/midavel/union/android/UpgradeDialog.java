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
		if(Config.verId.compareTo(UnionUtils.getAppVersionName()) <= 0){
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
					editor.commit();
				}
			});
			return true;
		}
		return false;
	}
	
}
