/*
 * Stores the shared rating-dialog state and writes the never-show flag through a given editor.
 */
package com.midavel.xzombie;

import android.app.Dialog;
import android.content.SharedPreferences;

public final class AppRater 
{
	static String appName;
	static String packageName;
	static Dialog dialog;

	protected static void neverShowAgain(SharedPreferences.Editor editor) 
	{
		if (editor != null)
		{
			editor.putBoolean("key_neverShow", true);
			editor.commit();
		}
	}
}
