/*
 * Cancels the static MessageDialog.dialog when this button is pressed.
 */
package com.midavel.union.android;

import android.content.DialogInterface;

final class MessageDismissListener implements DialogInterface.OnClickListener{
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MessageDialog.dialog.cancel();
	}
}
