/*
 * Cancels the upgrade dialog from its Cancel button; needs UpgradeDialog.dialog set before any
 * click.
 */
package com.midavel.union.android;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class UpgradeCancelListener implements OnClickListener{
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UpgradeDialog.dialog.cancel();
	}
}
