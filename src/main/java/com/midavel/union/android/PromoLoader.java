/*
 * Loads the union configuration and picks the game to promote. fetchConfig applies any cached JSON
 * at once, then fetches fresh JSON on a new thread. parseConfig copies settings into Config and
 * may trigger the upgrade or message dialog, while buildPromoList orders the games and starts the
 * first image download. The JSON is cached only once a non-empty games list exists.
 */
package com.midavel.union.android;

import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoLoader {
	
	/**
	 * Index 0 is the game the promo dialog shows.
	 */
	public static List<GameInfo> games = new ArrayList<GameInfo>();
	
	public static final void fetchConfig() {
		final String marketChannel = Config.marketChannel;
		final String pkgName = UnionManager.activity.getPackageName();
		final String appVersion = UnionUtils.getAppVersionName();
		final int runCount = UnionTracker.runCount;
		final boolean marketReceiverSet = UnionTracker.isMarketReceiverSet();
		final String playVersion = UnionUtils.getPlayStoreVersion();
		final String url = String.format("http://m.exampleco.example/union.json?channel=%s&f=%s&version=%s&run_count=%s&mr=%s&mv=%s", marketChannel, pkgName, appVersion, runCount, marketReceiverSet, playVersion);
		final String cached = UnionTracker.prefs.getString("KEY_SEVER_JSON", null);
		if(!TextUtils.isEmpty(cached)){
			parseConfig(cached);
			buildPromoList(cached);
		}
		new Thread() {
			@Override
			public final void run() {
				
				final String json = UnionUtils.fetchText(url);
				// Identical JSON is not parsed again.
				if(!TextUtils.isEmpty(json) && !json.equals(cached)){
					parseConfig(json);
					buildPromoList(json);
				}
				// games may still be the list built from the cached JSON.
				if(!TextUtils.isEmpty(json) && games.size() > 0){
					Editor editor = UnionTracker.prefs.edit();
					editor.putString("KEY_SEVER_JSON", json);
					editor.commit();
				}
			}
		}.start();
	}
	
	
	protected static void parseConfig(String json) {
		try {
			JSONObject root = new JSONObject(json);
			// The matching app entry is applied after global, so its values are written last.
			if(root.has("global")){
				applyConfig(root.getJSONObject("global"));
			}
			
			JSONArray apps = root.getJSONArray("games");
			int size = apps.length();
			JSONObject app;
			String pkgname;
			for (int i = 0; i < size; i++) {
				if (apps.isNull(i))
					continue;
				app = apps.getJSONObject(i);
				pkgname = UnionUtils.getJsonString(app, "pkgname");
				if (UnionManager.activity.getPackageName().equals(pkgname)) {
					Config.matchedPkgName = pkgname;
					applyConfig(app);
					// The message is tried only if no upgrade dialog was posted.
					if(UnionManager.initialized && !UpgradeDialog.showUpgrade()){
						MessageDialog.showMessage();
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace(System.err);
		}
	}
	
	private static void applyConfig(JSONObject json) throws JSONException{
		Config.adTimeout = UnionUtils.getJsonLong(json, "ad_timeout", 5);

		Config.verId = UnionUtils.getJsonString(json, "ver_id");
		Config.verTitle = UnionUtils.getJsonString(json, "ver_title");
		Config.verBody = UnionUtils.getJsonString(json, "ver_body");
		
		Config.msgId = UnionUtils.getJsonString(json, "msg_id");
		Config.msgTitle = UnionUtils.getJsonString(json, "msg_title");
		Config.msgBody = UnionUtils.getJsonString(json, "msg_body");
		Config.msgPkgName = UnionUtils.getJsonString(json, "msg_pkgname");
		Config.intervalTime = UnionUtils.getJsonLong(json, "interval_time", 60 * 20);
		String testDialog = UnionUtils.getJsonString(json, "test_dialogs");
		// A null value keeps the earlier list.
		if(testDialog != null){
			Config.testDialogs = testDialog.split(",");
		}
	}
	
	private static final void buildPromoList(String json) {
		try {
			JSONObject root = new JSONObject(json);
			// Each game's show_limit falls back to the global one, then to 5.
			int showLimit = 5;
			if(root.has("global")){
				showLimit = UnionUtils.getJsonInt(root.getJSONObject("global"), "show_limit", 5);
			}
			
			List<GameInfo> res = new ArrayList<GameInfo>();
			
			JSONArray apps = root.getJSONArray("games");
			int size = apps.length();
			JSONObject app;
			GameInfo info;
			String pkgName;
			
			for(int i = 0; i < size; i++){
				if(apps.isNull(i)){
					continue;
				}
				app = apps.getJSONObject(i);
				pkgName = UnionUtils.getJsonString(app, "pkgname");
				// Installed games are skipped before the priority test, so they never end the
				// scan.
				if(UnionUtils.isPackageAvailable(pkgName)){
					continue;
				}
				// Only the leading run of priority-1 entries counts: with priorities 1, 1, 0, 1
				// the last entry is never read.
				if(UnionUtils.getJsonInt(app, "priority", 0) != 1){
					break;
				}
				info = new GameInfo();
				info.pkgName = pkgName;
				info.name = UnionUtils.getJsonString(app, "name");
				
				info.promoImage = new PromoImage("http://m.exampleco.example/static/promo/");
				String url = UnionUtils.getJsonString(app, "promo_image");
				if (!TextUtils.isEmpty(url)) {
					// Relative names are joined to the base URL; the cache file name comes from
					// UnionUtils.md5 of the full URL.
					if (!url.startsWith("http")) {
						url = info.promoImage.baseUrl + url;
					}
					info.promoImage.imageUrl = url;
					info.promoImage.imageFileName = String.format("%s%s", "exampleco.union_", UnionUtils.md5(info.promoImage.imageUrl));
				}
				
				info.description = UnionUtils.getJsonString(app, "description");
				info.showLimit = UnionUtils.getJsonInt(app, "show_limit", showLimit);
				res.add(info);
			}
			
			size = res.size();
			// With no eligible game, games keeps its previous list.
			if(size == 0){
				return;
			}
			
			String key;
			GameInfo selectInfo = null;
			// Picks the first game neither clicked nor at its limit: with limit 5, if A was shown
			// 5 times, B was clicked and C was shown twice, C is picked.
			for(int i = 0; i < size; i++){
				info = res.get(i);
				pkgName = info.pkgName;
				
				key = String.format("KEY_CLICK_PKGNAME_%s", pkgName);
				boolean clicked = UnionTracker.prefs.getBoolean(key, false);
				if(clicked){
					continue;
				}
				
				key = String.format("KEY_SHOW_PKGNAME_%s", pkgName);
				int showCount = UnionTracker.prefs.getInt(key, 0);
				if(showCount < info.showLimit){
					selectInfo = info; 
					break;
				}
			}
			// reset all
			if(selectInfo == null){
				// Every game is used up, so all counters reset and the order is kept, and the
				// first game is shown next.
				for(int i = 0; i < size; i++){
					info = res.get(i);
					pkgName = info.pkgName;
					
					Editor editor = UnionTracker.prefs.edit();
					editor.putBoolean(String.format("KEY_CLICK_PKGNAME_%s", pkgName), false);
					editor.putInt(String.format("KEY_SHOW_PKGNAME_%s", pkgName), 0);
					editor.commit();
				}
			}
			else{
				// Moving the choice to index 0 makes it the shown game.
				res.remove(selectInfo);
				res.add(0, selectInfo);
			}

			PromoImage promoImage = res.get(0).promoImage;
			if (!TextUtils.isEmpty(promoImage.imageUrl) && !TextUtils.isEmpty(promoImage.imageFileName)) {
				// Only the first game's image is downloaded.
				new PromoImageLoader(promoImage).start();
			}
			
			games = res;
		} catch (JSONException e) {
			e.printStackTrace(System.err);
		}
	}
}
