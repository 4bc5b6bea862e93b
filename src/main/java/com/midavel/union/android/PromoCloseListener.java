/*
 * Closes the promo dialog without tracking; needs PromoDialog.dialog already set.
 */
package com.midavel.union.android;

import android.view.View;
import android.view.View.OnClickListener;

final class PromoCloseListener implements OnClickListener {
	@Override
	public final void onClick(View view) {
		PromoDialog.dialog.cancel();
	}
}
