/*
 * Holds the dialog PromoShowTask builds, for the listeners to cancel.
 */
package com.midavel.union.android;

import android.app.Dialog;

public final class PromoDialog {
	
	static Dialog dialog;
	
}
