/*
 * Handles the promo's Get it! tap: closes the dialog, opens the store for the first game in
 * PromoLoader.games, sends a click ping and sets the clicked flag.
 */
package com.midavel.union.android;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;

final class PromoClickListener implements OnClickListener {
	final boolean exit;
	
	PromoClickListener(boolean exit) {
		this.exit = exit;
	}
	
	@Override
	public final void onClick(View view) {
		PromoDialog.dialog.cancel();
		
		GameInfo info = PromoLoader.games.get(0);
		UnionUtils.openMarketLink(UnionUtils.buildMarketLink(info.pkgName, "single"));
		
		final String pkgName = info.pkgName;
		final String trackingUrl = "http://m.exampleco.example/static/union.jpg?f=%s&v=%s&t=%s&d=%s&l=%s&a=click";
		UnionTracker.sendTrackingPing(pkgName, "single", exit, trackingUrl);
		
		String key = String.format("KEY_CLICK_PKGNAME_%s", pkgName);
		Editor editor = UnionTracker.prefs.edit();
		// buildPromoList skips a clicked game until all flags are reset.
		editor.putBoolean(key, true);
		editor.commit();
	}
}
