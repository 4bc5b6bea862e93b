/*
 * Handles the Upgrade button: cancels the upgrade dialog, then opens the store page for
 * Config.matchedPkgName tagged as an upgrade.
 */
package com.midavel.union.android;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class UpgradeOkListener implements OnClickListener{
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpgradeDialog.dialog.cancel();
		UnionUtils.openMarketLink(UnionUtils.buildMarketLink(Config.matchedPkgName, "upgrade"));
	}
}
