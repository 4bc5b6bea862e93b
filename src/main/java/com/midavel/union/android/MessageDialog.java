/*
 * Shows a message dialog built from the Config msg fields once per message id, keeping a seen flag
 * in the tracker preferences. showMessage checks the fields and the flag on the calling thread,
 * then builds, shows and marks the dialog on the UI thread, keeping it in the static field for the
 * listeners to cancel.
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

public final class MessageDialog {
	
	static Dialog dialog;
	
	public static OnClickListener openListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			dialog.cancel();
			UnionUtils.openMarketLink(UnionUtils.buildMarketUrl(Config.msgPkgName, "message", Config.matchedPkgName));
		}
	};
	
	public static OnClickListener dismissListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			dialog.cancel();
		}
	};
	
	public static boolean showMessage() {
		// Needs an id and at least a title or a body; either one may be empty alone.
		if(TextUtils.isEmpty(Config.msgId) || (TextUtils.isEmpty(Config.msgTitle) && TextUtils.isEmpty(Config.msgBody))){
			return false;
		}
		final String sawKey = "KEY_SAW_MESSAGE." + Config.msgId;
		final SharedPreferences prefs = UnionTracker.prefs;
		if(!prefs.getBoolean(sawKey, false)){
			final String title = Config.msgTitle;
			final String body = Config.msgBody;
			UnionManager.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnionManager.activity);
					if(!TextUtils.isEmpty(title)){
						alertDialog.setTitle(Html.fromHtml(title));
					}
					if(!TextUtils.isEmpty(body)){
						alertDialog.setMessage(Html.fromHtml(body));
					}
					
					// With a package to promote the dialog gets two buttons, otherwise a single
					// OK.
					final boolean hasGame = !(TextUtils.isEmpty(Config.msgPkgName));
					alertDialog.setPositiveButton(hasGame ? "Cancel" : "OK", new MessageDismissListener());
					if(hasGame){
						alertDialog.setNegativeButton("Get it!", new MessageOpenListener());
					}
					
					dialog = alertDialog.create();
					UnionManager.showDialog(dialog);
					
					String sawKey = "KEY_SAW_MESSAGE." + Config.msgId;
					Editor editor = UnionTracker.prefs.edit();
					// The flag is set only after the dialog is shown, so a later call with the
					// same id returns false.
					editor.putBoolean(sawKey, true);
					editor.commit();
				}
			});
			return true;
		}
		return false;
	}
}
