/*
 * Acts as a static bridge between the native game and Android services. The native side calls
 * these methods to move or hide the banner ad, ask for a rating, share the game, open other
 * listings or the offer wall, and buy coin or energy packs, and results come back through native
 * methods. register must run first, because it stores the activity, the billing service and a
 * purchase observer that the features rely on. State lives in static fields: flags change on the
 * calling thread, while UI work is posted with runOnUiThread. A completed purchase flows from the
 * observer into removeAd and the native add methods.
 */
package com.midavel.xzombie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midavel.union.android.UnionList;
import com.midavel.union.android.UnionManager;
import com.midavel.xzombie.BillingService.RequestPurchase;
import com.midavel.xzombie.BillingService.RestoreTransactions;
import com.midavel.xzombie.BillingTypes.PurchaseState;
import com.midavel.xzombie.BillingTypes.ResponseCode;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;

public class GameHelper 
{
	/**
	 * Set by register. showAdTop, showAdBottom, hideAd and removeAd dereference it without a null
	 * check, so they must not run before register.
	 */
	static private x_zombie activity;
	static private BillingService billingService;
	static public PurchaseObserver purchaseObserver;
	/**
	 * Written by GamePurchaseObserver.onBillingSupported; until then it stays false, which makes
	 * purchase a no-op.
	 */
	static private boolean billingSupported = false;
	
	/**
	 * Assigned by setAdview and cleared by removeAd. Every ad method checks it for null, so after
	 * removal they do nothing.
	 */
	static private AdView adView = null;
	/**
	 * The last requested ad visibility. It is set at once on the calling thread so repeated calls
	 * don't queue duplicate UI work, and onReceiveAd reads it again.
	 */
	static private boolean adEnabled = true;
	static private boolean adAtBottom = true; 
	
	/**
	 * Preference key that is set to true in the activity's private preferences once anything is
	 * bought.
	 */
	static public final String PAID_VERSION = "xzombie.paid";
	
	/**
	 * Each product id maps to a fixed grant applied in onPurchaseStateChange: coin packs give
	 * 5000, 20000 or 50000 coins, and energy packs give 15, 50 or 120.
	 */
	private static final String PURCHASE_ITEM_COIN_1 = "xzombie.coin.1";
	private static final int PURCHASE_ITEM_COIN_1_AMOUNT = 5000;
	private static final String PURCHASE_ITEM_COIN_2 = "xzombie.coin.2";
	private static final int PURCHASE_ITEM_COIN_2_AMOUNT = 20000;
	private static final String PURCHASE_ITEM_COIN_3 = "xzombie.coin.3";
	private static final int PURCHASE_ITEM_COIN_3_AMOUNT = 50000;

	private static final String PURCHASE_ITEM_ENERGY_1 = "xzombie.energy.1";
	private static final int PURCHASE_ITEM_ENERGY_1_AMOUNT = 15;
	private static final String PURCHASE_ITEM_ENERGY_2 = "xzombie.energy.2";
	private static final int PURCHASE_ITEM_ENERGY_2_AMOUNT = 50;
	private static final String PURCHASE_ITEM_ENERGY_3 = "xzombie.energy.3";
	private static final int PURCHASE_ITEM_ENERGY_3_AMOUNT = 120;
	
	
	static public void register(x_zombie activity, Handler handler, BillingService billService)
	{
		GameHelper.activity = activity;
		GameHelper.billingService = billService;
		// A new observer is created on every call and replaces the previous one in
		// purchaseObserver.
		purchaseObserver = new GamePurchaseObserver(GameHelper.activity, handler);
	}
	
	static public native void nativeExitGame();
	
	static public void tryExitGame()
	{
		UnionManager.onBackPressed();
	}
	
	static private void enableAd(boolean enable)
	{
		if (adView != null)
		{
			// INVISIBLE keeps the view's space in the layout, unlike GONE.
			adView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	static private void reAddAdview(boolean atBottom)
	{
		if (adView != null)
		{
			((RelativeLayout) activity.findViewById(R.id.main_layout)).
					removeView(adView);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The fresh LayoutParams carry a single rule, so re-adding moves the banner to either
			// the bottom or the top edge of main_layout without keeping the old alignment.
			params.addRule(atBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM 
					: RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			((RelativeLayout) activity.findViewById(R.id.main_layout)).
					addView(adView, params);

		}
	}
	
	static public  void showAdTop()
	{
		if (!adEnabled)
		{
			adEnabled = true;
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					enableAd(true);
				}
				
			});
		}
		
		// Each branch posts work only when its flag actually changes, so calling showAdTop twice
		// queues the move only once.
		if (adAtBottom)
		{
			adAtBottom = false;
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					reAddAdview(false);
				}
				
			});
		}
	}
	
	static public void showAdBottom()
	{
		if (!adEnabled)
		{
			adEnabled = true;
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					enableAd(true);
				}
				
			});
		}
		
		if (!adAtBottom)
		{
			adAtBottom = true;
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					reAddAdview(true);
				}
				
			});
		}
	}
	
	static public void hideAd()
	{
		if (adEnabled)
		{
			adEnabled = false;
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					enableAd(false);
				}
				
			});
		}
	}
	
	static private void removeAd()
	{
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		// commit writes the paid flag synchronously on the calling thread.
		editor.putBoolean(PAID_VERSION, true);
		editor.commit();
		if (adView != null)
		{
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					((RelativeLayout) activity.findViewById(R.id.main_layout)).
						removeView(adView);
					// Nulling the field turns later show, hide and move calls into no-ops.
					adView = null;
				}
				
			});
		}
	}
	
	static public void tryRateIt()
	{
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					// count this play
					SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
					// Plays are counted only until the user gives a final answer.
					if (!prefs.getBoolean("key_neverShow", false))
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("key_playCount", prefs.getLong("key_playCount", 0L) + 1L);
						editor.commit();
					}
					
					// ask for a rating once the game was used long or often enough
					final Activity context = activity;
					SharedPreferences raterPrefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
					if (!raterPrefs.getBoolean("key_neverShow", false))
					{
						final SharedPreferences.Editor editor = raterPrefs.edit();
						long runCount = raterPrefs.getLong("key_runCount", 0L);
						long dateFirstRun = raterPrefs.getLong("key_dateFirstRun", 0L);
						long playCount = raterPrefs.getLong("key_playCount", 0L);
						boolean launchedBefore = runCount >= 1L;
						// With no stored first-run time, the default of 0 makes this true at any
						// current clock.
						boolean dayPassed = System.currentTimeMillis() >= dateFirstRun + DateUtils.DAY_IN_MILLIS;
						boolean playedOften = playCount >= 7L;
						// && binds before ||, so the dialog shows when the app has run at least
						// once and a day has passed since first run, or when the play count
						// reaches 7. Because the count is incremented above first, the seventh
						// call with no other history triggers the dialog.
						if (launchedBefore && dayPassed || playedOften)
						{
							// Dismissing any earlier dialog before replacing the shared static
							// keeps only one prompt on screen.
							if (AppRater.dialog != null)
							{
								AppRater.dialog.dismiss();
							}
							AppRater.dialog = new Dialog(context);
							AppRater.dialog.setTitle("Please rate our game, thanks!");
							
							LinearLayout layout = new LinearLayout(context);
							layout.setOrientation(LinearLayout.VERTICAL);
							
							TextView text = new TextView(context);
							text.setText(Html.fromHtml("If you enjoy playing '" + AppRater.appName
									+ "', please take a moment to <font color='red'>rate it 5 stars.<br />It will help us a lot.</font><br />Thanks for your support!"));
							DisplayMetrics metrics = new DisplayMetrics();
							context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
							// The width is half the screen but at least 240 pixels, so 200 on a
							// 400-pixel-wide screen becomes 240.
							text.setWidth(Math.max(240, metrics.widthPixels / 2));
							text.setPadding(4, 0, 4, 10);
							layout.addView(text);
							
							Button rateButton = new Button(context);
							rateButton.setText("Yes, sure!");
							rateButton.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v)
								{
									// neverShowAgain commits through the editor created above,
									// which all three buttons share.
									AppRater.neverShowAgain(editor);
									context.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://market.android.com/details?id=" + AppRater.packageName)));
									AppRater.dialog.dismiss();
								}
							});
							layout.addView(rateButton);
							
							Button laterButton = new Button(context);
							laterButton.setText("Remind me later");
							laterButton.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v)
								{
									// Resetting both counters delays the prompt until seven more
									// plays, or until the run count reaches 1 again a day after
									// the unchanged first-run time.
									editor.putLong("key_runCount", 0L);
									editor.putLong("key_playCount", 0L);
									editor.commit();
									AppRater.dialog.dismiss();
								}
							});
							layout.addView(laterButton);
							
							Button neverButton = new Button(context);
							neverButton.setText("No, thanks");
							neverButton.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v)
								{
									AppRater.neverShowAgain(editor);
									AppRater.dialog.dismiss();
								}
							});
							layout.addView(neverButton);
							
							AppRater.dialog.setContentView(layout);
							AppRater.dialog.show();
						}
					}
				}
			});
		}
	}
	
	static public void showMore()
	{
		if (activity != null)
		{
			// UnionList is started from the stored activity; nothing happens before register.
			Intent intent = new Intent(activity, UnionList.class);
			activity.startActivity(intent);
		}
	}
	
	static public void shareGame()
	{
		if (activity != null)
		{
			String appName = DeviceInfo.appName(activity);
			// The share text embeds the store listing address built from this package name, and it
			// is offered through a system chooser.
			String market_addr = "http://market.android.com/details?id=" + activity.getPackageName();
			
			String subject = String.format("Check out '%s'", appName);
			String tip = String.format("I enjoy this game #%s#, %s", appName, market_addr);
			Intent share_intent = new Intent(Intent.ACTION_SEND); 
			share_intent.setType("text/plain");
			share_intent.putExtra(Intent.EXTRA_SUBJECT, subject); 
			share_intent.putExtra(Intent.EXTRA_TEXT, tip);
			activity.startActivity(Intent.createChooser(share_intent, "Share via")); 
		}
	}
	
	static public void setAdview(AdView ad)
	{
		if (ad != null)
		{
			// A null view is ignored, and any earlier adView is kept.
			adView = ad;
			adView.setAdListener(new AdListener(){

				public void onDismissScreen(Ad arg0) 
				{
				
				}

				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) 
				{
			
				}

				public void onLeaveApplication(Ad arg0) 
				{
					
				}

				public void onPresentScreen(Ad arg0) 
				{
				
				}

				public void onReceiveAd(Ad arg0) 
				{
					// A newly received ad is forced invisible when hideAd has been called, so
					// loading an ad cannot undo a hide.
					if (!adEnabled)
					{
						enableAd(false);
					}
				}
				
			});
		}
	}
	
	static public void tapjoyOfferWall()
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	static private void purchase(String item)
	{
		Log.d("--->", "x_zombie purchase item " + item + ", billing supported " + billingSupported);
		if (billingSupported)
		{
			// The developer payload is always empty, and requests are dropped silently while
			// billing is unsupported.
			billingService.requestPurchase(item, "");
		}
	}
	
	static public void purchaseCoins1()
	{
		purchase(PURCHASE_ITEM_COIN_1);
	}
	
	static public void purchaseCoins2()
	{
		purchase(PURCHASE_ITEM_COIN_2);
	}
	
	static public void purchaseCoins3()
	{
		purchase(PURCHASE_ITEM_COIN_3);
	}
	
	static public void purchaseEnergys1()
	{
		purchase(PURCHASE_ITEM_ENERGY_1);
	}
	
	static public void purchaseEnergys2()
	{
		purchase(PURCHASE_ITEM_ENERGY_2);
	}
	
	static public void purchaseEnergys3()
	{
		purchase(PURCHASE_ITEM_ENERGY_3);
	}
	
	static private native void addFreeCoin(int num);
	static private native void addPurchasedCoin(int num);
	static private native void addPurchasedEnergy(int num);
	
	static public void earnFreeCoins(int num)
	{
		// The native grant happens on the calling thread; only the toast is posted to the UI
		// thread.
		addFreeCoin(num);
		toastShow("You have earned " + num + " free coins.");
	}

	static private void toastShow(final String msg)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					Toast.makeText(GameHelper.activity, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	static class GamePurchaseObserver extends PurchaseObserver
	{
		public GamePurchaseObserver(Activity activity, Handler handler) 
		{
			super(activity, handler);
		}

		public void onBillingSupported(boolean supported)
		{
			// Caching the result lets purchase decide locally, and the same value is passed to the
			// native side.
			billingSupported = supported;
			Log.d("xzombie", "-----> billing supported " + supported);
			nativeBillingSupported(supported);
		}
		
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) 
		{
            Log.d("xzombie", "-----> onPurchaseStateChange " + purchaseState
            		 + ", itemId: " + itemId);
            
            // CANCELED and REFUNDED states are only logged; nothing granted earlier is taken back.
            if (purchaseState == PurchaseState.PURCHASED)
            {
            	// if buy anything, remove ad
            	GameHelper.removeAd();
            
                // Any PURCHASED id removes ads, even one that matches none of the six products
                // below and grants nothing else.
                if (itemId.equals(PURCHASE_ITEM_COIN_1))
                {
                	addPurchasedCoin(PURCHASE_ITEM_COIN_1_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_COIN_1_AMOUNT + " coins successfully.");
                }
                else if (itemId.equals(PURCHASE_ITEM_COIN_2))
                {
                	addPurchasedCoin(PURCHASE_ITEM_COIN_2_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_COIN_2_AMOUNT + " coins successfully.");
                }
                else if (itemId.equals(PURCHASE_ITEM_COIN_3))
                {
                	addPurchasedCoin(PURCHASE_ITEM_COIN_3_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_COIN_3_AMOUNT + " coins successfully.");
                }
                else if (itemId.equals(PURCHASE_ITEM_ENERGY_1))
                {
                	addPurchasedEnergy(PURCHASE_ITEM_ENERGY_1_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_ENERGY_1_AMOUNT + " energies successfully.");
                }
                else if (itemId.equals(PURCHASE_ITEM_ENERGY_2))
                {
                	addPurchasedEnergy(PURCHASE_ITEM_ENERGY_2_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_ENERGY_2_AMOUNT + " energies successfully.");
                }
                else if (itemId.equals(PURCHASE_ITEM_ENERGY_3))
                {
                	addPurchasedEnergy(PURCHASE_ITEM_ENERGY_3_AMOUNT);
                	toastShow("You have bought " + PURCHASE_ITEM_ENERGY_3_AMOUNT + " energies successfully.");
                }
            }
		}

		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) 
		{
            // Only logged; grants come only from onPurchaseStateChange.
            Log.d("xzombie", "-----> onRequestPurchaseResponse "+ request.productId + " " + responseCode);
		}

		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) 
		{
		}
		
	}
	
	 static private native void nativeBillingSupported(boolean supported);
}
