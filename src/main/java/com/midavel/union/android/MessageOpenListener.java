/*
 * Cancels the message dialog, then opens the market link for Config.msgPkgName with medium
 * "message" and campaign Config.matchedPkgName.
 */
package com.midavel.union.android;

import android.content.DialogInterface;

final class MessageOpenListener implements DialogInterface.OnClickListener{
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MessageDialog.dialog.cancel();
		UnionUtils.openMarketLink(UnionUtils.buildMarketUrl(Config.msgPkgName, "message", Config.matchedPkgName));
	}
}
